/*
 * Describes one content blob: the file it names, its optional media, menu and quiz parts, and the
 * Android layout resource chosen for it. The constructor picks layoutId from a static table filled
 * once when the class loads, trying the category and variant pair before the category alone.
 * getPath and resolvePath both join basePath to a file name with a slash.
 */
package uk.co.dalnotra.reader.core;

import java.util.HashMap;
import java.util.Map;

import uk.co.dalnotra.elt.R;

public final class BlobLayout {
    /**
     * Maps a category, or a category and variant joined by a slash, to a layout resource id; only
     * the static block fills it.
     */
    private static final Map layoutByName = new HashMap();

    public String fileName;

    public String category;

    public String variant;

    public Integer layoutId = null;

    public String id;

    public Video video;

    public QuestionImages questionImages;

    public CaptionedImage image;

    public KaraokeSettings karaoke;

    public String basePath;

    public Size animation;

    public Task task;

    public Chapter chapter;

    public ReaderMenu readerMenu;

    public Quiz quiz;

    /**
     * basePath must be set first, or Java string joining puts the text null at the start of the
     * result.
     */
    public final String getPath() {
        return this.basePath + "/" + this.fileName;
    }

    public final String resolvePath(String path) {
        return this.basePath + "/" + path;
    }

    public BlobLayout(String id, String fileName, String category, String variant) {
        this.id = id;
        this.fileName = fileName;
        this.category = category;
        this.variant = variant;

        // Example: category square with variant nocaption looks up square/nocaption first; if that
        // key is absent, or variant is null, the bare category is tried. An unknown category
        // leaves layoutId null.
        if(variant != null)
            layoutId = (Integer)layoutByName.get(category + "/" + variant);

        if(layoutId == null)
            layoutId = (Integer)layoutByName.get(category);
    }

    static {
        layoutByName.put("simple", Integer.valueOf(R.layout.activity_blob_simple));
        layoutByName.put("caption", Integer.valueOf(R.layout.activity_blob_caption));
        layoutByName.put("karaoke", Integer.valueOf(R.layout.activity_blob_karaoke));
        layoutByName.put("video", Integer.valueOf(R.layout.activity_blob_video));
        layoutByName.put("help", Integer.valueOf(R.layout.activity_blob_help));
        layoutByName.put("square", Integer.valueOf(R.layout.activity_blob_square));
        layoutByName.put("square/nocaption", Integer.valueOf(R.layout.activity_blob_square_nocaption));
    }
}
