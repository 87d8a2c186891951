/*
 * Suspending extension that passes the submission id and poll token unchanged to
 * DefaultBugReview.draftResponse.
 */
package com.altatix.bugreview

suspend fun DefaultBugReview.awaitDraftResponse(
    submissionId: String,
    pollToken: String
): com.altatix.client.response.ReviewDraftResponse = draftResponse(submissionId, pollToken)
