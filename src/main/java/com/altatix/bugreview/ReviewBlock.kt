/*
 * Assembles the review for one base/head range. Five loaders start concurrently in the caller's
 * scope, and their results are awaited and passed to ReviewCanvasBuilder. Head-side static
 * findings, QA cases and test runs then form the current side of the run comparison. Head diffs
 * need the range data, so they are collected only after that loader finishes.
 */
package com.altatix.bugreview

import com.altatix.client.response.DeltaFindingResponse
import com.altatix.codereview.analysis.delta.RunComparison
import com.altatix.impact.RangeImpact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import canvas.ReviewCanvasBuilder

/**
 * Builds the review canvas and the current run comparison for one range.
 */
internal class ReviewBlock(
    private val detailed: Boolean,
    private val review: DefaultBugReview,
    private val baseRef: String,
    private val headRef: String,
) {
    /**
     * Loads the range's facts concurrently, lays them onto the canvas and collects the
     * head-side static findings, QA cases and runs for the comparison.
     */
    suspend operator fun invoke(scope: CoroutineScope): DefaultBugReview.ReviewResult {
        // All five loads start before any await, so they run concurrently; a failure in any load
        // is thrown by its await.
        val sneak = scope.async { review.loadSneak(baseRef, headRef) }
        val inputs = scope.async { review.loadInputs(baseRef, headRef) }
        val draft = scope.async { review.loadDraft(baseRef, headRef) }
        val requirements = scope.async { review.loadRequirements(baseRef, headRef) }
        val impact = scope.async { review.awaitRangeImpact(detailed, baseRef, headRef) }

        val sneakData = sneak.await()
        // Head diffs are only collected for a detailed review.
        val headDiffs = if (detailed) review.collectHeadDiffs(baseRef, headRef, sneakData) else emptyMap()
        val mutationInputs = inputs.await()
        val requirementsData = requirements.await()
        val radius: RangeImpact? = impact.await()
        // When the impact result is null, the canvas gets an empty file-diff map.
        val fileDiffs = radius?.fileDiffs ?: emptyMap()

        val canvas =
            ReviewCanvasBuilder.build(
                range = sneakData,
                staticAnalysis = mutationInputs.staticAnalysis,
                diffIdentity = mutationInputs.diffIdentity,
                draft = draft.await(),
                requirements = requirementsData,
                headDiffs = headDiffs,
                fileDiffs = fileDiffs,
            )

        // With no config or no continuation handler, the QA case list is empty.
        val qaCases = review.currentConfig()?.continuationHandler?.invoke(baseRef, headRef) ?: emptyList()
        // Only findings whose side is exactly "head" are kept and copied field by field; missing
        // static analysis gives an empty list.
        val staticFindings = mutationInputs.staticAnalysis?.findings
            ?.filter { it.side == "head" }
            ?.map { DeltaFindingResponse(it.analyzer, it.rule, it.title, it.file, it.line, it.severity, it.message) }
            ?: emptyList()

        // Missing requirements data leaves the tests empty.
        val current = RunComparison.Current(
            staticFindings = staticFindings,
            qaCases = qaCases,
            tests = requirementsData?.runs ?: emptyList(),
        )
        return DefaultBugReview.ReviewResult(canvas, current)
    }
}
