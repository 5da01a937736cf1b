/*
 * Builds in the background a JSON object mapping each task id in a JSON array to an object holding
 * a boolean status, then calls the page's getTaskStatusesResponse with the callback id.
 */
package uk.co.dalnotra.reader.core;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dalnotra.reader.database.ProgressDao;
import uk.co.dalnotra.reader.database.ProgressRecord;

final class TaskStatusesTask extends android.os.AsyncTask {
	final JavascriptBridge owner;
	final String callbackId;

	TaskStatusesTask(final JavascriptBridge bridge, final String callbackId) {
		owner = bridge;
		this.callbackId = callbackId;
	}

	private String buildStatusJson(String... params) {
		String result = "{}";
		JSONArray ids;
		
		try {
			// A malformed array returns "{}" with nothing looked up.
			ids = new JSONArray(params[0]);
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
		JSONObject statuses = new JSONObject();
		
		for (int i = 0; i < ids.length(); ++i) {
			try {
				String id = ids.getString(i);
				JSONObject s = new JSONObject();
				ProgressRecord pr = ProgressDao.findByTask(owner.publication, id);
				// False when no ProgressRecord exists, so an unknown id is reported as not
				// completed rather than left out.
				s.put("status", (pr != null) && pr.completed);
				statuses.put(id, s);
			} catch (JSONException e) {
				// Log and skip this entry.
				e.printStackTrace();
			}
		}
		result = statuses.toString();
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return buildStatusJson((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String js = "window.polar.getTaskStatusesResponse(" + JSONObject.quote(callbackId) + "," + result + ")";
		owner.host.runScript(js);
	}
}
