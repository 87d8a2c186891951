/*
 * Suspending extension that passes the submission id and poll token unchanged to
 * DefaultBugReview.requirements.
 */
package com.altatix.bugreview

suspend fun DefaultBugReview.awaitRequirements(
    submissionId: String,
    pollToken: String
): com.altatix.client.response.ReviewRequirementsResponse = requirements(submissionId, pollToken)
