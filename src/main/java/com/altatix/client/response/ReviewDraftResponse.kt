/*
 * A draft review: its comments and its log lines.
 */
package com.altatix.client.response

data class ReviewDraftResponse(
    val comments: List<CanvasComment> = emptyList(),
    val log: List<DraftLogLine> = emptyList(),
)
