package com.ixvonia.sdk.common.http.utils;

/**
 * The handler a client configuration may carry for its errors.
 */
public interface IExceptHandle {
}
