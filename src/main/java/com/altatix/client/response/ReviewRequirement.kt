/*
 * A requirement's id and text; run entries reuse the id.
 */
package com.altatix.client.response

data class ReviewRequirement(val id: String = "", val text: String = "")
