package com.lansatra.simbox.loader.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader of a cursor that its caller has already queried, often a MergeCursor of several queries.
 * Given a Uri, it runs the cursor's queries again (requery) when that Uri's data changes, on the
 * main thread, where the cursor's readers are.
 */
public class MultiCursorLoader extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final Cursor mCursor;
    private final Uri mUri;
    private volatile boolean mLoaded;

    public MultiCursorLoader(Context context, Cursor cursor) {
        this(context, cursor, null);
    }

    public MultiCursorLoader(Context context, Cursor cursor, Uri uri) {
        super(context);
        mCursor = cursor;
        mUri = uri;
        if (uri != null) {
            getContext().getContentResolver().registerContentObserver(uri, true, mObserver);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onContentChanged() {
        if (mLoaded && mCursor != null && !mCursor.isClosed()) {
            mCursor.requery();
            mCursor.getCount();
        }
        super.onContentChanged();
    }

    @Override
    public Cursor loadInBackground() {
        if (mCursor != null && !mCursor.isClosed()) {
            // The first load runs the query here rather than on the first read on the main thread.
            mCursor.getCount();
        }
        mLoaded = true;
        return mCursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) cursor.close();
            return;
        }
        if (isStarted()) {
            super.deliverResult(cursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!mLoaded || takeContentChanged()) {
            forceLoad();
        } else {
            deliverResult(mCursor);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mUri != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }
}
