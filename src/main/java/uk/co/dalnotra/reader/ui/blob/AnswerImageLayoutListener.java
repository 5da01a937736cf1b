package uk.co.dalnotra.reader.ui.blob;

import android.view.ViewTreeObserver;

final class AnswerImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlobAnswerImageActivity activity;

    AnswerImageLayoutListener(BlobAnswerImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs once, after the first layout. The %s size slots and doubled %% mark the markup as a
     * format template, so a % in an image source is doubled too. Both images are placed in the
     * page and the body class chooses which one shows.
     */
    public final void onGlobalLayout() {
        activity.webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The SVG form is used only when the question source ends in ".svg" (any case) and SVG is
        // supported. The answer source is not checked. Otherwise both images become scaled,
        // centred backgrounds.
        if (activity.blob.questionImages.questionImage.toLowerCase().endsWith(".svg") && activity.isSvgSupported()) {
            activity.loadHtmlTemplate(new StringBuilder("<html style='width:%spx;height:%spx'><style>.qimg #aobj, .aimg #qobj {display: none;}</style><body class=").append(activity.isShowingAnswer ? "aimg" : "qimg").append(" style='margin:0;'><object style='width:100%%;height:100%%;' type='image/svg+xml' id=qobj data='").append(activity.blob.questionImages.questionImage.replace("%", "%%")).append("'></object><object style='width:100%%;height:100%%;' type='image/svg+xml' id=aobj data='").append(activity.blob.questionImages.answerImage.replace("%", "%%")).append("'></object></body></html>").toString());
            return;
        }
        activity.loadHtmlTemplate(new StringBuilder("<html style='width:%spx;height:%spx'><style>.qimg {background-image:url(").append(activity.blob.questionImages.questionImage.replace("%", "%%")).append(");}.aimg {background-image:url(").append(activity.blob.questionImages.answerImage.replace("%", "%%")).append(");}</style><body class=").append(activity.isShowingAnswer ? "aimg" : "qimg").append(" style='margin:0;background-size:contain;background-position:center;background-repeat:no-repeat'></body></html>").toString());
    }
}
