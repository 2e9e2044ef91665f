/*
 * Fastjson type token that reads a JSON object as a string-to-string map.
 */
package com.lansatra.simbox.http

import com.alibaba.fastjson.TypeReference

internal class DeviceMapTypeReference2 : TypeReference<Map<String, String>>()
