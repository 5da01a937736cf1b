package uk.co.dalnotra.reader.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Process-wide cache of typefaces keyed by asset path. Entries are never removed, so each path is
 * created from assets once and then shared by all callers.
 */
public final class TypefaceCache {
    private static final Hashtable typefaces = new Hashtable();
    public static Typeface loadTypeface(AssetManager assets, String path) {
        // Synchronise the cache get/put with the typefaces cache
        synchronized (typefaces) {
            // Check if we already have the typeface loaded
            if (!typefaces.containsKey(path)) {
                // Load the typeface through Android and insert into the cache
                Typeface typeface = Typeface.createFromAsset(assets, path);
                typefaces.put(path, typeface);
            }
            
            // Return the requested typeface
            return (Typeface) typefaces.get(path);
        }
    }
}
