/*
 * A submission's id and the poll token its GETs use.
 */
package com.altatix.client.response

data class SubmissionResponse(val id: String = "", val pollToken: String = "")
