package com.lansatra.simbox.util;

/**
 * The app's name for the SDK's log facade.
 */
public class Timber extends com.ixvonia.sdk.common.utils.Timber {
}
