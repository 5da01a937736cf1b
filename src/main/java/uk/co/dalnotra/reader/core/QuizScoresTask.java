/*
 * Builds, off the UI thread, a JSON object mapping each task id in a JSON array to its attempt
 * count and latest score, then passes it with the callback id to the page's getQuizScoresResponse.
 */
package uk.co.dalnotra.reader.core;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dalnotra.reader.database.PerformanceDao;
import uk.co.dalnotra.reader.database.PerformanceSummary;

final class QuizScoresTask extends android.os.AsyncTask {
	final JavascriptBridge owner;
	final String callbackId;

	QuizScoresTask(final JavascriptBridge bridge, final String callbackId) {
		owner = bridge;
		this.callbackId = callbackId;
	}

	/**
	 * Input that is not a JSON array yields "{}".
	 */
	private String buildScoreJson(String... params) {
		String result = "{}";
		JSONArray ids;
		
		try {
			ids = new JSONArray(params[0]);
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
		JSONObject result_set = new JSONObject();
		
		for (int i = 0; i < ids.length(); ++i) {
			try {
				String id = ids.getString(i);
				JSONObject scores = new JSONObject();

				PerformanceSummary ps = PerformanceDao.findLatest(owner.publication, id);
				if (ps != null) {
					scores.put("attempts", ps.count);
					// Percentage in floating point: for example, score 3 of maxScore 4 gives 75.0.
					// A maxScore of 0 gives NaN or Infinity, which put rejects, so that id is
					// skipped.
					scores.put("score", 100f * ps.score / ps.maxScore);
				} else {
					// Tasks with no summary get only attempts 0 and no score key.
					scores.put("attempts", 0);
				}
				
				result_set.put(id, scores);
			} catch (JSONException e) {
				// Log and skip this entry.
				e.printStackTrace();
			}
		}
		result = result_set.toString();
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return buildScoreJson((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String js = "window.polar.getQuizScoresResponse(" + JSONObject.quote(callbackId) + "," + result + ")";
		owner.host.runScript(js);
	}
}
