/*
 * Suspending extension that calls client.sneak directly with the submission id and variant; it
 * takes no poll token.
 */
package com.altatix.bugreview

suspend fun DefaultBugReview.awaitSneak(
    submissionId: String,
    variant: String
): com.altatix.client.response.SneakResponse = client.sneak(submissionId, variant)
