package com.altatix.bugreview

import com.altatix.client.response.CanvasComment

/**
 * Canvas comments grouped by the change they belong to, and those that belong to no change.
 */
data class PlacedComments(
    val byChange: Map<Int, List<CanvasComment>>,
    val elsewhere: List<CanvasComment>,
)
