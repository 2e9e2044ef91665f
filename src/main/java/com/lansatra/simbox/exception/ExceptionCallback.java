/*
 * Abstract callback that makes each subclass handle both JSON parsing failures and I/O failures,
 * through two separate methods.
 */
package com.lansatra.simbox.exception;

import java.io.IOException;

import org.json.JSONException;

/**
 * exception callback
 *
 */

public abstract class ExceptionCallback {
    public abstract void onJSONException(JSONException e);

    public abstract void onIOException(IOException e);
}
