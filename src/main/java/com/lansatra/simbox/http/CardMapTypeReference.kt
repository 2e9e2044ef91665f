/*
 * Fastjson type token for parsing card JSON into a string-keyed string map.
 */
package com.lansatra.simbox.http

import com.alibaba.fastjson.TypeReference

internal class CardMapTypeReference : TypeReference<Map<String, String>>()
