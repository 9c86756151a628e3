/*
 * Reads optional JSONObject values, giving null instead of a default when absent.
 */
package com.zalsavel.android.qrc.util

import org.json.JSONObject

private const val JSON_OBJECT_EXT_EMPTY_STRING = "JSON_OBJECT_EXT_EMPTY_STRING"

/**
 * Identity check: a stored string equal to the sentinel's text is still returned.
 */
fun JSONObject.getStringOrNull(key: String): String? = optString(key, JSON_OBJECT_EXT_EMPTY_STRING).takeUnless { it === JSON_OBJECT_EXT_EMPTY_STRING }

fun JSONObject.getDoubleOrNull(key: String): Double? = optDouble(key, Double.MIN_VALUE).takeUnless { it == Double.MIN_VALUE }

fun JSONObject.getLongOrNull(key: String): Long? = optLong(key, Long.MIN_VALUE).takeUnless { it == Long.MIN_VALUE }
