package com.ixvonia.sdk.common.http.model;

import java.util.LinkedHashMap;

/**
 * The headers common to every request of a client, by name.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
