/*
 * Waits two seconds off the main thread. Then, on the main thread, it opens ReaderActivity with
 * the fs_publication_code extra set to elt and finishes the login activity. An interrupted sleep
 * has its stack trace printed and the switch still happens.
 */
package uk.co.dalnotra.reader.core;

import android.content.Intent;
import android.os.AsyncTask;

public final class LoginDelayTask extends AsyncTask {
	final LoginActivity activity;

	public LoginDelayTask(final LoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	private static Void pause() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		} 
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] aobj) {
		return pause();
	}

	@Override
	protected final void onPostExecute(Object x) {
		this.activity.getIntent();
		activity.startActivity((new Intent(activity.getApplicationContext(), ReaderActivity.class)).putExtra("fs_publication_code", "elt"));
		activity.finish();
	}
}
