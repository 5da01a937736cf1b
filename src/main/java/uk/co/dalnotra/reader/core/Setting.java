package uk.co.dalnotra.reader.core;

public final class Setting {
    public Boolean visible;

    public Boolean locked;

    public String name;

    public Setting(String name, String visible, String locked) {
        this.name = name;
        // Only the exact lowercase string "true" counts; null or anything else is false.
        this.visible = Boolean.valueOf("true".equals(visible));
        this.locked = Boolean.valueOf("true".equals(locked));
    }
}
