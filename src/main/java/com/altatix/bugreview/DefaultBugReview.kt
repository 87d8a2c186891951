/*
 * Drives the review of one git range. It submits the range to the review server once per base and
 * head pair and caches the submission, so the sneak, inputs, draft and requirements all load
 * through the same id and poll token. Diffs of the chapter files are read from the local
 * repository on the IO dispatcher. review submits first, then runs a ReviewBlock for this instance
 * and range inside a coroutine scope of its own.
 */
package com.altatix.bugreview

import com.altatix.bugreview.requirement.RangeRequirements
import com.altatix.client.ReviewClient
import com.altatix.client.response.CanvasComment
import com.altatix.client.response.MutationInputsResponse
import com.altatix.client.response.QaCaseResponse
import com.altatix.client.response.ReviewDraftResponse
import com.altatix.client.response.ReviewRequirementsResponse
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SubmissionResponse
import com.altatix.codereview.analysis.delta.RunComparison
import com.altatix.impact.ImpactManager
import canvas.ReviewCanvas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import support.FileDiff
import support.GitDiffs
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * Reviews a git range of the local repository [repo] with the review server behind [client].
 */
class DefaultBugReview(
    val client: ReviewClient,
    private val repo: Path,
    val impactManager: ImpactManager? = ImpactManager(repo),
    private val config: Config? = Config(),
) {
    /**
     * The handler takes two strings and returns QA cases. Its default is EmptyQaCases, and the
     * types accept a null handler or a null Config.
     */
    data class Config(val continuationHandler: (suspend (String, String) -> List<QaCaseResponse>)? = EmptyQaCases)

    /**
     * Pairs the laid-out canvas with the comparison's current run.
     */
    data class ReviewResult(val canvas: ReviewCanvas, val current: RunComparison.Current)

    /** The server's finished review. */
    data class ReviewResultResponse(val comments: List<CanvasComment> = emptyList())

    /**
     * Keyed by (base, head); entries are never removed, so a submission lasts as long as this
     * instance.
     */
    private val submissions = ConcurrentHashMap<Pair<String, String>, SubmissionResponse>()

    fun currentConfig(): Config? = config

    /** Submits a range once; later calls for the same range reuse that submission. */
    suspend fun submit(base: String, head: String): SubmissionResponse =
        submissions[base to head] ?: client.submit(base, head).also { submissions[base to head] = it }

    /**
     * detailed is passed through to the ReviewBlock unchanged.
     */
    suspend fun review(base: String, head: String, detailed: Boolean): ReviewResult {
        // Submitting before the block starts puts the submission in the map, so every later submit
        // for this range is a map hit.
        submit(base, head)
        // coroutineScope returns only once every coroutine started in it has finished, and a
        // failure in one cancels the rest.
        return coroutineScope { ReviewBlock(detailed, this@DefaultBugReview, base, head)(this) }
    }

    /**
     * The three calls below are single GETs with the poll token. A non-2xx answer surfaces as the
     * client's IOException.
     */
    suspend fun draftResponse(submissionId: String, pollToken: String): ReviewDraftResponse =
        client.draft(submissionId, pollToken)

    suspend fun requirements(submissionId: String, pollToken: String): ReviewRequirementsResponse =
        client.requirements(submissionId, pollToken)

    suspend fun result(submissionId: String, pollToken: String): ReviewResultResponse =
        client.result(submissionId, pollToken)

    /**
     * The sneak is fetched by submission id and the fixed variant, without the poll token.
     */
    internal suspend fun loadSneak(base: String, head: String): SneakResponse =
        awaitSneak(submit(base, head).id, SNEAK_VARIANT)

    /**
     * Inputs are fetched with one plain client call rather than through an await helper.
     */
    internal suspend fun loadInputs(base: String, head: String): MutationInputsResponse =
        submit(base, head).let { client.inputs(it.id, it.pollToken) }

    internal suspend fun loadDraft(base: String, head: String): ReviewDraftResponse =
        submit(base, head).let { awaitDraftResponse(it.id, it.pollToken) }

    /**
     * The submission is looked up again here, so this works whether or not review ran first.
     */
    internal suspend fun loadRequirements(base: String, head: String): RangeRequirements {
        val response = submit(base, head).let { awaitRequirements(it.id, it.pollToken) }
        // The range's base and head are attached because the server response does not carry them.
        return RangeRequirements(base, head, response.state, requirements = response.requirements, runs = response.runs)
    }

    /** The diffs of the files the sneak's chapters name. */
    internal suspend fun collectHeadDiffs(base: String, head: String, sneak: SneakResponse): Map<String, FileDiff> =
        withContext(Dispatchers.IO) {
            // Reads only the distinct files the chapters name. With no stories or chapters the
            // list is empty, and GitDiffs.read returns an empty map without running git. The IO
            // dispatcher is used because the read blocks on git processes.
            GitDiffs.read(repo, base, head, sneak.stories.flatMap { it.chapters }.map { it.file }.distinct())
        }

    private companion object {
        /**
         * The variant name sent to the sneak endpoint.
         */
        const val SNEAK_VARIANT = "review"
    }
}
