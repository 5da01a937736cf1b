/*
 * Base screen for a single blob of a publication; start sends each blob to one of seven screen
 * classes and passes only its id. onCreate looks the blob up in the manifest, locks the current
 * orientation and sets the blob's own layout. Nested blob screens talk through result codes: 2, 3
 * and 4 close the whole chain, 5 carries a page link id up to the caller, and 1 closes just this
 * screen. Position markers are kept in step with a stored index. Scores, self-evaluations and task
 * progress are each written through a database helper and then synced against the opened manifest.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BlobLayout;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.PerformanceDao;
import uk.co.dalnotra.reader.database.ProgressDao;
import uk.co.dalnotra.reader.database.SelfEvaluationStore;
import uk.co.dalnotra.reader.ui.LinkListener;

public class BlobActivity extends PublicationActivity implements View.OnClickListener, LinkListener {
    /**
     * Set in onCreate from the blob_id extra; every other method reads it without a null check.
     */
    protected BlobLayout blob;
    /**
     * True once a link has opened a child blob, so later link taps are ignored until
     * onActivityResult resets it when that child returns.
     */
    private boolean linkHandled = false;
    /**
     * Guards markTaskDone so progress is written at most once; saved and restored across
     * recreation under task_marked_as_done.
     */
    private boolean taskDone = false;
    /**
     * Marker views in display order, so list index equals position; null until a setPositionCount
     * call finds the marker row.
     */
    private List positionMarkers;
    /**
     * -1 means nothing is selected yet. The value is kept even when there are no markers, so
     * setPositionCount can apply it after building them.
     */
    private int currentPosition = -1;
    /**
     * Both drawables are created lazily in setPositionCount from colour resources and shared by
     * all markers.
     */
    private ColorDrawable selectedMarkerDrawable = null;
    private ColorDrawable defaultMarkerDrawable = null;

    /**
     * The first non-null content field decides the screen, in this order: karaoke, video, image,
     * questionImages, animation, then category help, else HTML. For example, a blob with both
     * video and image opens BlobVideoActivity. Request code 1 is the one onActivityResult matches.
     */
    public static void start(Activity context, BlobLayout blobLayout) {
        Bundle intentArguments = new Bundle();
        intentArguments.putString("blob_id", blobLayout.id);
        Intent intent = new Intent(context, blobLayout.karaoke != null ? BlobKaraokeActivity.class : (blobLayout.video != null ? BlobVideoActivity.class : (blobLayout.image != null ? BlobImageActivity.class : (blobLayout.questionImages != null ? BlobAnswerImageActivity.class : (blobLayout.animation != null ? BlobAnimationActivity.class : (blobLayout.category.equals("help") ? BlobHelpActivity.class : BlobHtmlActivity.class))))));
        intent.putExtras(intentArguments);
        context.startActivityForResult(intent, 1);
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * Subclasses override this and getMarkerColor to change the marker view and its unselected
     * colour.
     */
    public int getMarkerLayout() {
        return R.layout.blob_position_marker;
    }

    public int getMarkerColor() {
        return R.color.blobPositionDefault;
    }

    /**
     * Rebuilds the marker row only when the count changes. For example, 3 and then 3 again does
     * nothing, while 3 and then 5 removes the three views and inflates five. If the layout has no
     * blob_position_row, nothing is built or removed.
     */
    public final void setPositionCount(int count) {
        if (selectedMarkerDrawable == null) {
            selectedMarkerDrawable = new ColorDrawable(this.getResources().getColor(R.color.blobPositionCurrent));
        }

        if (defaultMarkerDrawable == null) {
            defaultMarkerDrawable = new ColorDrawable(this.getResources().getColor(getMarkerColor()));
        }

        if (positionMarkers != null && count == positionMarkers.size()) {
        } else {
            ViewGroup parent = ((ViewGroup)this.findViewById(R.id.blob_position_row));
            if (parent != null) {
                if (positionMarkers != null) {
                    Iterator iterator = positionMarkers.iterator();

                    while(iterator.hasNext()) {
                        View view = (View)iterator.next();
                        parent.removeView(view);
                    }

                    positionMarkers.clear();
                } else {
                    positionMarkers = new ArrayList();
                }

                LayoutInflater inflater = this.getLayoutInflater();
                int i = 0;

                while(i < count) {
                    // Inflated against the parent for its layout params but not attached, then
                    // added explicitly so the same view can also be kept in the list.
                    View view = inflater.inflate(getMarkerLayout(), parent, false);
                    parent.addView(view);
                    positionMarkers.add(view);
                    ++i;
                }

                // New views carry the default background, so the stored selection is applied
                // again.
                if (currentPosition != -1) {
                    selectPosition(currentPosition);
                }
            }
        }
    }

    /**
     * Only quizzes flagged as assessment or tracked are recorded, after which all scores are
     * synced; a blob with no quiz or an untracked quiz records nothing.
     */
    protected final void recordScore(int score, int outOf) {
        if (blob.quiz != null && (blob.quiz.isAssessment || blob.quiz.isTracked)) {
            PerformanceDao.recordResult(this, blob.quiz.id, score, outOf);
            PerformanceDao.syncScores(Manifest.open(this.getAssetSource()));
            new StringBuilder().append(this.getLocalClassName()).append(": Record ")
                    .append(blob.quiz.isAssessment ? "assessment" : "test").append(" score: ").append(score).append(" // ")
                    .append(outOf);
        } else {
            new StringBuilder().append(this.getLocalClassName())
                    .append(": record assessment request from non-tracked-quiz blob ").append(blob.id).append(": ")
                    .append(score).append(" // ").append(outOf);
        }
    }

    /**
     * The id is tried as a blob first and opened as a child screen. If it names a page instead,
     * this screen finishes with result 5 and the id in blob_page_link_id. An id that matches
     * neither is ignored.
     */
    @Override
    public final void onLink(String id) {
        Manifest publication = Manifest.open(this.getAssetSource());

        BlobLayout targetBlob;
        try {
            if (!this.linkHandled) {
                targetBlob = publication.getBlobById(id);
                BlobActivity.start(this, targetBlob);
            }

            this.linkHandled = true;
        } catch (PageNotFoundException e) {
            try {
                // Called only to check that the page exists; it throws for an unknown id.
                publication.getPageById(id);
                this.setResult(5, new Intent().putExtra("blob_page_link_id", id));
                this.finish();
            } catch (PageNotFoundException ignored) {
            }
        }

    }

    /**
     * Saves the rating under the blob's tracking id first, then calls syncSelfEvaluations on the
     * opened manifest.
     */
    public final void trackResult(int outOf, int state) {
        // HtmlJsBridge.recordSelfEvaluation passes its objective as outOf and its rating as state;
        // both are stored against blob.chapter.
        SelfEvaluationStore.saveRating(this, blob.chapter, outOf, state);
        SelfEvaluationStore.syncSelfEvaluations(Manifest.open(this.getAssetSource()));
    }

    /**
     * False makes onCreate lock the current orientation; a subclass returning true skips that
     * lock.
     */
    public boolean isOrientationFixed() {
        return false;
    }

    public void resetLinkHandled() {
         this.linkHandled = false;
    }

    /**
     * Resets the old marker to the default colour, then colours the new one. With four markers,
     * current 1 and a call with 3 leave marker 1 default and marker 3 selected. An out-of-range
     * position is still stored and gets coloured once a later setPositionCount makes it valid.
     */
    public final void selectPosition(int newPosition) {
        View view;
        if (positionMarkers != null && currentPosition != -1) {
            // A stale position outside the marker list is simply not reset
            try {
                view = (View)positionMarkers.get(currentPosition);
                setBackgroundCompat(view, defaultMarkerDrawable);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        currentPosition = newPosition;
        if (positionMarkers != null) {
            try {
                view = (View)positionMarkers.get(currentPosition);
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            setBackgroundCompat(view, selectedMarkerDrawable);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from children opened by start are handled. Results 2 (close button), 3
        // (closed from HTML) and 4 (already passed up) finish this screen with 4, so closing one
        // nested blob closes every blob screen below it; 5 is passed up unchanged with its page
        // id. Other results, such as 1 from back, leave this screen open.
        if(requestCode == 1) {
            this.resetLinkHandled();
            if(resultCode == 2 || resultCode == 3 || resultCode == 4) {
                this.setResult(4);
                this.finish();
            } else if(resultCode == 5) {
                this.setResult(5, data);
                this.finish();
            }
        }

    }

    /**
     * taskDone becomes true even when nothing is written, so later calls never retry. Progress is
     * stored only when the manifest's progressGranularity is 2 and the blob has a task.
     */
    protected final void markTaskDone() {
        if (!taskDone) {
            taskDone = true;
            if (Manifest.open(getAssetSource()).progressGranularity == 2 && blob.task != null) {
                ProgressDao.markCompleted(this, blob.chapter, null, blob.task);
                ProgressDao.syncProgress(Manifest.open(getAssetSource()));
            }
            new StringBuilder().append(this.getLocalClassName()).append(": Task done. ID: ")
                    .append(blob.task != null ? blob.task.id : "no task id");
        }
    }

    @Override
    public void onBackPressed() {
        // A parent BlobActivity takes no action on result 1, so back closes only this blob.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Result 2 makes every parent BlobActivity finish as well.
        if(v.getId() == R.id.blob_btn_close) {
            this.setResult(2);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String blobId = extras.getString("blob_id");
        // A missing id, or one the manifest does not know, throws IllegalStateException; there is
        // no fallback screen.
        if (blobId == null) {
            throw new IllegalStateException("BlobActivity created with no blob id");
        } else {
            Manifest publication = Manifest.open(getAssetSource());

            try {
                blob = publication.getBlobById(blobId);
            } catch (PageNotFoundException e) {
                throw new IllegalStateException("BlobActivity created with unknown blob id " + blobId, e);
            }

            // Lock the screen to the orientation the device is currently in
            if (!this.isOrientationFixed()) {
                // In portrait, rotations 90 and 180 request reverse portrait. In landscape, rotations
                // 0 and 90 request landscape and the others reverse landscape. Any other value
                // leaves the orientation unlocked.
                switch (this.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        switch (this.getWindowManager().getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_90:
                            case Surface.ROTATION_180:
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                break;
                            default:
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        switch (this.getWindowManager().getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_0:
                            case Surface.ROTATION_90:
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                            default:
                                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                }
            }

            if (savedInstanceState != null) {
                // Restored so a recreated screen does not write progress a second time.
                taskDone = savedInstanceState.getBoolean("task_marked_as_done");
            }

            // The layout id comes from the blob data, not from the subclass.
            setContentView(blob.layoutId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("task_marked_as_done", taskDone);
    }
}
