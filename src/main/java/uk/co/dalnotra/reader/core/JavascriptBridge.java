package uk.co.dalnotra.reader.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dalnotra.reader.database.SelfEvaluation;
import uk.co.dalnotra.reader.database.SelfEvaluationStore;

/**
 * An object providing the Javascript interface to the core reader methods.
 */
public final class JavascriptBridge {

	ReaderHost host;
	Manifest publication;

	private String publicationId;
	private Chapter chapter;
	private Page page;
	private BlobLayout blob;
	private SharedPreferences preferences;

	/**
	 * Constructs and initialises an object providing Javascript access to the native interface.
	 * 
	 * @param host An object implementing the {@link ReaderHost} interface
	 * @param ctx The Android context of the application
	 * @param pub The publication context
	 */
	private JavascriptBridge(final ReaderHost host, final Context ctx
			, final Manifest pub) {
		// Every level of every publication shares this one preferences file. Entries are kept
		// apart only by the key prefixes built in keyPrefix.
		preferences = ctx.getSharedPreferences(
				"reader"
				, Context.MODE_PRIVATE);
		this.host = host;
		this.publicationId = pub.publicationCode;
		this.publication = pub;
	}

	/**
	 * Constructs and initialises an object providing Javascript
	 * access to the native interface, as well as book preference access.
	 * 
	 * @param host An object implementing the {@link ReaderHost} interface
	 * @param ctx The Android context of the application
	 * @param pub The publication context
	 * @param blb The blob layout currently being viewed
	 */
	public JavascriptBridge(final ReaderHost host, final Context ctx
			, final Manifest pub, final BlobLayout blb) {
		// Built this way, page stays null, so "chunk" and "page" levels are rejected. Only
		// chapter, blob and publication levels work.
		this(host, ctx, pub);
		chapter = blb.chapter;
		blob = blb;
	}

	/**
	 * Constructs and initialises an object providing Javascript access
	 * to the native interface, as well as page preference access.
	 * 
	 * @param host An object implementing the {@link ReaderHost} interface
	 * @param ctx The Android context of the application
	 * @param pub The publication context
	 * @param pge The page currently being viewed
	 */
	public JavascriptBridge(final ReaderHost host, final Context ctx
			, final Manifest pub, final Page pge) {
		// Built this way, blob stays null, so the "blob" level is rejected. Chapter, chunk, page
		// and publication levels work.
		this(host, ctx, pub);
		chapter = pge.chapter;
		page = pge;
	}

	/**
	 * Builds "<publicationId>:<tag>:<id>:" for a level. For example, publication "P1" and chapter
	 * code "c3" give "P1:chp:c3:". Throws when the level is unknown or its object was not
	 * supplied. A null level throws NullPointerException.
	 */
	private String keyPrefix(final String level) throws UnknownKeyException {
		String result;
		if (level.equals("chapter")) {
			if (chapter == null)
				throw new UnknownKeyException();
			result = String.format("%s:chp:%s:"
					, publicationId
					, chapter.code);
		}
		else if (level.equals("chunk")) {
			if (page == null)
				throw new UnknownKeyException();
			result = String.format("%s:chn:%s:"
					, publicationId
					, page.chunk.id);
		}
		else if (level.equals("page")) {
			if (page == null)
				throw new UnknownKeyException();
			result = String.format("%s:pge:%s:"
					, publicationId
					, page.id);
		}
		else if (level.equals("blob")) {
			if (blob == null)
				throw new UnknownKeyException();
			result = String.format("%s:blb:%s:"
					, publicationId
					, blob.id);
		}
		else if (level.equals("publication")) 
						{
			// The empty id keeps the same colon layout, so publication "P1" gives "P1:pub::".
			result = String.format("%s:pub::"
					, publicationId);
		}
		else
			throw new UnknownKeyException();
		return result;
	}

	/**
	 * Returns JSON object text of every entry under the level whose name starts with prefix, keyed
	 * without the level part. For example, "P1:pge:9:notes.a" with prefix "notes." becomes
	 * "notes.a". An unknown level yields "{}".
	 */
	private String collectEntries(final String persistence_level, final String prefix) {
		String result = "{}";
		try {
			JSONObject obj = new JSONObject();
			String basekey = keyPrefix(persistence_level);
			String propkey = basekey + prefix;
			int base_length = basekey.length();
			// getAll reads the whole shared file, so the cost grows with the data stored for every
			// publication.
			Map<String, ?> all_preferences = preferences.getAll();
			for (String key : all_preferences.keySet()) {
				if (key.startsWith(propkey)) {
					try {
						// Values are read as strings, and setData stores only strings.
						obj.put(key.substring(base_length), preferences.getString(key, null));
					} catch (JSONException e) {
						// Swallow the exception and ignore this entry.
						// No other JSONException-inducing operation is possible.
					}
				}
			}
			result = obj.toString();
		} catch (UnknownKeyException e) {
			/*
			 * The propkey isn't valid, so just return the empty object we're
			 * already initialised to.
			 */
		}
		
		return result;
	}

	@JavascriptInterface
	public final void cancelAudio() {
		host.cancelAudio();
	}
	
	/**
	 * Stops the current "voice" recording and discards it immediately.
	 */
	@JavascriptInterface
	public final void cancelRecording() {
		RecordingController rc = host.getRecordingController();
		if (rc != null) {
			rc.cancelRecording();
		}
	}

	/**
	 * Closes the current blob (as the page has been exited).
	 */
	@JavascriptInterface
	public final void closeBlob() {
		host.closeBlob();
	}

	/**
	 * Delete a piece of data against a given publication, chapter, page and key.
	 * 
	 * @param persistence_level understand into which persistence level the
	 * 		<var>name</var> should be tracked.
	 * @param name the name of the data item to delete
	 */
	@JavascriptInterface
	public final void delData(final String persistence_level, final String name) {
		try {
			String key = keyPrefix(persistence_level).concat(name);
			// commit() writes before returning, so a read that follows sees the removal.
			preferences
						.edit()
						.remove(key)
						.commit();
		}
		catch (UnknownKeyException e) {
			/* 
			 * <var>persistence_level</var> was not recognised. Do nothing.
			 */
		}
	}
	
	/**
	 * Requests data associated with a given publication, chapter, page and key.
	 * 
	 * @param persistence_level the persistence level of the data value
	 * @param name the name of the data item to retrieve
	 */
	public final String getData(final String persistence_level, final String name) {
		// This method is not marked @JavascriptInterface, so the page reaches it only through
		// nativeGetData. It returns null for an unknown level or a missing key.
		String result = null;
		try {
			String key = keyPrefix(persistence_level).concat(name);
			result = preferences.getString(key, null);
		}
		catch (UnknownKeyException e) {
			/* 
			 * <var>persistence_level</var> was not recognised. Return a null.
			 */
		}
		return result;
	}

	/**
	 * @return the platform on which the application runs
	 */
	@JavascriptInterface
	public final String getPlatform() {
		return "android";
	}

	@JavascriptInterface
	public final void hideButton(final String id) {
		host.hideButton(id);
	}

	@JavascriptInterface
	public final void highlightButton(final String id, boolean highlighted) {
	}

	/**
	 * Request that page state information be loaded back from the
	 * storage mechanism for the current publication and page.
	 * 
	 * @return A JSON serialisation of the persisted state information
	 * @see #saveState(String)
	 */
	@JavascriptInterface
	public final String loadState() {
		return host.getState();
	}
	 
	/**
	 * Indicates that the user has completed the current page/blob.
	 */
	@JavascriptInterface
	public final void markTaskAsDone() {
		host.markTaskDone();
	}

	/**
	 * Responds to a <var>getData()</var> request from Javascript.
	 * 
	 * @param persistence_level the persistence level of the data value
	 * @param name the name of the data to search for and return
	 * @param id the identifier to use for the matching response
	 */
	@JavascriptInterface
	public final void nativeGetData(final String persistence_level, final String name
			, final String id) {
		String value_requested = getData(persistence_level, name);
		// A missing value is sent as undefined, so the page can tell it apart from any stored
		// string. JSONObject.quote turns the id and value into JavaScript string literals.
		String args = (value_requested == null) 
				? "window.polar.getDataResponse(" + JSONObject.quote(id) + ", undefined)"
				: "window.polar.getDataResponse(" + JSONObject.quote(id) + ", " + JSONObject.quote(value_requested) + ")";
		host.runScript(args);
	}

	@JavascriptInterface
	public final void nativeGetQuizScores(final String taskIds, final String id) {
		// taskIds must be JSON array text. The String[] becomes the task's parameter array itself,
		// which the (String[]) cast in doInBackground relies on.
		new QuizScoresTask(this, id).execute(new String[] {taskIds});
	}

	@JavascriptInterface
	public final void nativeGetTaskStatuses(final String taskIds, final String id) {
		new TaskStatusesTask(this, id).execute(new String[] {taskIds});
	}

	/**
	 * Responds to a <var>listData()</var> request from Javascript.
	 * 
	 * @param persistence_level the key needed to store the data against
	 * @param prefix (optional) returning all matching keys
	 * @param id the identifier for the matching response
	 */
	@JavascriptInterface
	public final void nativeListData(final String persistence_level, final String prefix
			, final String id) {
		// collectEntries returns object text, inserted unquoted so the page receives an object
		// rather than a string.
		String args = "window.polar.listDataResponse("
			+ JSONObject.quote(id)
			+ ", "
			+ collectEntries(persistence_level, prefix)
			+ ")";
		host.runScript(args);
	}

	/**
	 * Responds to a <var>recordingIsAvailable()</var> request from Javascript.
	 * 
	 * @param id the identifier for the matching response
	 */
	@JavascriptInterface
	public final void nativeRecordingIsAvailable(final String fileName, final String id) {
		// When there is no recording controller, no response is sent at all.
		RecordingController rc = host.getRecordingController();
		if (rc != null) {
			boolean recording_is_available = rc.isRecordingAvailable(fileName);
			StringBuilder args = new StringBuilder("window.polar.recordingIsAvailableResponse(");
			args.append(JSONObject.quote(id))
				.append(", ")
				.append(recording_is_available ? "true" : "false")
				.append(")");
			host.runScript(args.toString());
		}			
	}


	/**
	 * Responds to a <var>retrieveSelfEvaluationJS()</var> request from Javascript.
	 * 
	 * @param gtag the identifier for the matching response
	 */
	@JavascriptInterface
	public final void nativeRetrieveSelfEvaluationResponses(final String gtag) {

		// If a statement number appears twice, the later rating overwrites the earlier one in the
		// response.
		List<SelfEvaluation> statements =
			SelfEvaluationStore.getForChapter(publication, chapter);
		String args;
		try {
			JSONObject response_set = new JSONObject();
			for (SelfEvaluation se : statements) {
				response_set.put(String.valueOf(se.statementNumber)
					, String.valueOf(se.rating));
			}
			args = response_set.toString();
		}
		catch (JSONException e) {
			// A single failed put discards the whole set, and the page gets an empty object.
			args = "{}";
		}
		args = "window.polar.retrieveSelfEvaluationJS(" + JSONObject.quote(gtag) + "," + args + ")";

		host.runScript(args);
	}

	/**
	 * Triggers a named audio file to be played.
	 * 
	 * @param fileName The name of the audio file
	 */
	@JavascriptInterface
	public final void playAudio(final String fileName) {
		host.playAudioFile(fileName);
	}
	
	/**
	 * Plays the "voice" recording of the provided file.
	 * 
	 * @param fileName name of the file from which to play previously recorded audio.
	 */
	@JavascriptInterface
	public final void playRecording(final String fileName) {
		RecordingController rc = host.getRecordingController();
		if (rc != null) {
			rc.playRecording(fileName);
		}
	}
	
	/**
	 * Stores the result of an assessment taken by the user.
	 * 
	 * @param numQuestions total number of questions in the assessment
	 * @param numRight number of questions the user got correct
	 */
	@JavascriptInterface
	public final void recordAssessment(final int numQuestions, final int numRight) {
		host.recordAssessment(numQuestions, numRight);
	}

	
	/**
	 * Stores a rating from the user for a self-evaluation statement.
	 * 
	 * @param statementNumber reference number of the statement
	 * @param rating rating from the user
	 */
	@JavascriptInterface
	public final void recordSelfEvaluationResponse(final int statementNumber, final int rating) {
		host.recordSelfEvaluation(statementNumber, rating);
	}

	/**
	 * @result <var>true</var> if recording is implemented.
	 */
	@JavascriptInterface
	public final boolean recordingIsImplemented() {
		return true;
	}

	/**
	 * Restarts the current blob from the first page.
	 */
	@JavascriptInterface
	public final void restartBlob() {
		host.restartBlob();
	}

	/**
	 * Stores the given serialised state information along with the current
	 * publication and page.
	 * 
	 * @param json a JSON representation of the state to be persisted
	 * @see #loadState()
	 */
	@JavascriptInterface
	public final void saveState(final String json) {
		host.saveState(json);
	}

	/**
	 * @param position 0-based (inclusive) position.
	 * @see #setPositionCount(int)
	 */
	@JavascriptInterface
	public final void setCurrentPosition(final int position) {
		host.setCurrentPosition(position);
	}

	/**
	 * Stores a piece of data against a given publication, chapter, page and key.
	 * 
	 * @param persistence_level understand into which persistence level the
	 * 		<var>name</var> should be tracked.
	 * @param name the name of the data item to store
	 * @param value the value to store
	 */

	@JavascriptInterface
	public final void setData(final String persistence_level, final String name
			, final String value) {
		
		try {
			String key = keyPrefix(persistence_level).concat(name);
			// commit() writes before returning, so a following getData sees the new value.
			preferences
				.edit()
				.putString(key, value)
				.commit();
		} catch (UnknownKeyException e) {
			/*
			 * <var>persistence_level</var> was not recognised. Do nothing.
			 */
		}
	}

	/**
	 * @param count number of positions available starting from 0, e.g.
	 * <var>count</var> = 4, implies position 0, 1, 2 and 3 is available.
	 * 0 is an acceptable value and indicates that there are no positions
	 * available.
	 * @see #setCurrentPosition(int)
	 */
	@JavascriptInterface
	public final void setPositionCount(final int count) {
		host.setPositionCount(count);
	}
	 
	@JavascriptInterface
	public final void showButton(final String id) {
		host.showButton(id);
	}

	@JavascriptInterface
	public final void showCaption(final String caption) {
		host.showCaption(caption);
	}

	/**
	 * Signals the start of "voice" recording. The recording should
	 * thereafter be replayable using
	 * {@link JavascriptBridge#playRecording(String)}.
	 * 
	 * @param fileName name of the file to contain the recorded audio in.
	 */
	@JavascriptInterface
	public final void startRecording(final String fileName) {
		RecordingController rc = host.getRecordingController();
		if (rc != null) {
			rc.startRecording(fileName);
		}
	}

	/**
	 * Stops the current "voice" recording.
	 */
	@JavascriptInterface
	public final void stopRecording() {
		RecordingController rc = host.getRecordingController();
		if (rc != null) {
			rc.stopRecording();
		}
	}
}
