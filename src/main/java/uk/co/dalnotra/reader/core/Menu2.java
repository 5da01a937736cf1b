package uk.co.dalnotra.reader.core;

public final class Menu2 {
    public String target;

    public String title;

    public boolean forAndroid = false;

    public Menu2(String title, String target, String platform) {
        this.title = title;
        this.target = target;

        // With no platform list, the entry applies everywhere, Android included.
        if(platform != null) {
            // Items are not trimmed, so "ios, android" does not match; only an exact "android"
            // item does.
            String[] platforms = platform.split(",");
            String[] entries = platforms;
            int i = entries.length;
            for(int j = 0; j < i; j++) {
                String os = entries[j];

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
