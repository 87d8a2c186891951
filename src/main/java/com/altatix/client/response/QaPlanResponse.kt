/*
 * A QA plan: its cases and the hunks none exercise.
 */
package com.altatix.client.response

data class QaPlanResponse(
    val cases: List<QaCaseResponse> = emptyList(),
    val notExercised: List<UnexercisedHunkResponse> = emptyList(),
)
