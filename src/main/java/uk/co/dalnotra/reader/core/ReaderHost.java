/*
 * Native operations that JavascriptBridge forwards page calls to. runScript carries responses back
 * to the page, and getRecordingController may return null, which the bridge checks before every
 * recording call.
 */
package uk.co.dalnotra.reader.core;

public interface ReaderHost {

	public void cancelAudio();
	public void closeBlob();
	public RecordingController getRecordingController();
	public String getState();
	public void hideButton(String id);
	public void markTaskDone();
	public void playAudioFile(String fileName);
	public void recordAssessment(int numQuestions, int numRight);
	public void recordSelfEvaluation(int statementNumber, int rating);
	public void restartBlob();
	public void runScript(final String js);
	public void saveState(String json);
	public void setCurrentPosition(int position);
	public void setPositionCount(int positionCount);
	public void showButton(String id);
	public void showCaption(String caption);

}
