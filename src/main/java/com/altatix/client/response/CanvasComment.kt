/*
 * A comment's text at a file and head-side line, with defaulted fields.
 */
package com.altatix.client.response

data class CanvasComment(val file: String = "", val line: Int = 0, val text: String = "")
