/*
 * A QA case by id and title; result and detail nullable.
 */
package com.altatix.client.response

data class QaCaseResponse(
    val id: String = "",
    val title: String = "",
    val result: String? = null,
    val detail: String? = null,
)
