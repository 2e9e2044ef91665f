/*
 * Fastjson type token for parsing device JSON into a string-keyed string map.
 */
package com.lansatra.simbox.http

import com.alibaba.fastjson.TypeReference

internal class DeviceMapTypeReference : TypeReference<Map<String, String>>()
