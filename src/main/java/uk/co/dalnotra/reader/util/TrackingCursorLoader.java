/*
 * Extends the library's SQLite cursor loader with registration in a LoaderRegistry, so that the
 * registry can find the loader to reload it.
 */
package uk.co.dalnotra.reader.util;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import uk.co.dalnotra.reader.database.LoaderRegistry;

/**
 * A cursor loader that its store's registry reloads after every write, while it is started.
 */
public final class TrackingCursorLoader extends SQLiteCursorLoader {
    private final LoaderRegistry registry;

    public TrackingCursorLoader(Context context, LoaderRegistry registry, SQLiteOpenHelper helper, String sql, String[] args) {
        super(context, helper, sql, args);
        this.registry = registry;
    }

    @Override
    protected void onStartLoading() {
        // Registration comes before the load begins, and it is undone only in onReset, not when
        // loading stops.
        registry.register(this);
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        registry.unregister(this);
        super.onReset();
    }
}
