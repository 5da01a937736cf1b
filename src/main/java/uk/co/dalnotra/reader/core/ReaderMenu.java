/*
 * Describes a reader menu entry with a title and overflow icon, and works out from a
 * comma-separated platform list whether it applies to Android.
 */
package uk.co.dalnotra.reader.core;

public final class ReaderMenu {
    public String overflowIcon;

    public String title;

    public boolean forAndroid = false;

    public ReaderMenu(String title, String overflowIcon, String platform) {
        this.title = title;
        this.overflowIcon = overflowIcon;

        // A null platform counts as every platform. Otherwise each item must equal android
        // exactly: android,ios sets forAndroid, but a space after the comma or Android in capitals
        // does not.
        if(platform != null) {
            String[] platforms = platform.split(",");
            for(String os : platforms) {
                if("android".equals(os)) {
                    this.forAndroid = true;
                    break;
                }
            }
        } else
            this.forAndroid = true;
    }

    @Override
    public final String toString() {
        return "Menu: " + this.title;
    }
}
