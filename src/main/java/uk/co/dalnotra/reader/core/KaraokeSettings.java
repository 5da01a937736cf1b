package uk.co.dalnotra.reader.core;

public final class KaraokeSettings {
    public String audioPath;
    public String subtitlePath;
    /**
     * Joined directly to image names, so it ends in "/".
     */
    public String imageDir;
    /**
     * "medium" or "large".
     */
    public String textSize;

    public KaraokeSettings(String audioPath, String subtitlePath, String imageDir, String textSize) {
        this.audioPath = audioPath;
        this.subtitlePath = subtitlePath;
        this.imageDir = imageDir;
        this.textSize = textSize;
    }
}
