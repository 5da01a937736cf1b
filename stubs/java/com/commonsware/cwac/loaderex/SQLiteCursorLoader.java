/*
 * Stand-in for the CWAC LoaderEx library's SQLiteCursorLoader, which no registry serves.
 * Written here from the app's callers: a framework loader that runs one raw query on a
 * SQLiteOpenHelper off the main thread and delivers the Cursor.
 */
package com.commonsware.cwac.loaderex;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's loader also has insert, update, replace, delete and execSQL, which run off the
 * main thread and then reload the query; this stub only runs the query.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private final SQLiteOpenHelper helper;
    private final String rawQuery;
    private final String[] args;
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String rawQuery, String[] args) {
        super(context);
        this.helper = helper;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = helper.getReadableDatabase().rawQuery(rawQuery, args);
        result.getCount();
        return result;
    }

    @Override
    public void deliverResult(Cursor result) {
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (old != null && old != result && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor result) {
        if (result != null && !result.isClosed()) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
