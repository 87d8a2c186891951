/*
 * One draft log entry: kind, text, optional tag, numeric time.
 */
package com.altatix.client.response

data class DraftLogLine(val kind: String = "", val text: String = "", val tag: String? = null, val at: Long = 0L)
