/*
 * For any broadcast it receives, ignores the intent's contents and opens PublicationListActivity
 * as the only activity of a new task.
 */
package uk.co.dalnotra.reader.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver
{
	 @Override
	    public void onReceive(final Context context, Intent intent)
	    {
	        Intent launchIntent = 
                    new Intent(context, PublicationListActivity.class);
	        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TASK
	        // removes the task's existing activities first.
	        launchIntent.addFlags(
	                Intent.FLAG_ACTIVITY_NEW_TASK 
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        context.startActivity(launchIntent);
	    }
}
