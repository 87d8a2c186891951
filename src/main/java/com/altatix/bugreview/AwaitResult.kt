/*
 * Suspending extension that passes the submission id and poll token unchanged to
 * DefaultBugReview.result.
 */
package com.altatix.bugreview

suspend fun DefaultBugReview.awaitResult(
    submissionId: String,
    pollToken: String
): DefaultBugReview.ReviewResultResponse = result(submissionId, pollToken)
