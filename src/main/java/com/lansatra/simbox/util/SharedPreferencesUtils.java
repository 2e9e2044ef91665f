package com.lansatra.simbox.util;

/**
 * The app's name for the SDK's preferences helper: both read and write the same file.
 */
public class SharedPreferencesUtils extends com.ixvonia.sdk.common.utils.SharedPreferencesUtils {
}
