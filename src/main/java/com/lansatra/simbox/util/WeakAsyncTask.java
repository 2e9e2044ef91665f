package com.lansatra.simbox.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target (an activity) only weakly, so a running task does not keep a
 * closed screen alive. The callbacks get the target, or null once it is gone; the background work
 * runs only while the target is there.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    /**
     * Held weakly, so the target can be collected any time after its screen closes.
     */
    private final WeakReference<WeakTarget> target;

    public WeakAsyncTask(WeakTarget target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    protected final void onPreExecute() {
        // target may already be null here.
        onPreExecute(target.get());
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget t = target.get();
        // With the target gone before this step, the result is null and the subclass step never
        // runs.
        return t == null ? null : doInBackground(t, params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // Subclasses must handle a null target here.
        onPostExecute(target.get(), result);
    }

    protected void onPreExecute(WeakTarget target) {
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPostExecute(WeakTarget target, Result result) {
    }
}
