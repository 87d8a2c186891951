/*
 * Turns raw test-run data into text for a bug review: a newline-joined bullet list of what was
 * tested, plus follow-up "Verify" items. buildSummary first reduces the log to one outcome per
 * test command through collectOutcomes. It then appends QA-plan, requirement and unexercised-hunk
 * findings in that fixed order. Commands, titles, details and reasons pass through sanitizeText
 * before they land in a line.
 */
package com.altatix.bugreview.test

import com.altatix.client.response.DraftLogLine
import com.altatix.client.response.QaCaseResponse
import com.altatix.client.response.QaPlanResponse
import com.altatix.client.response.RequirementRunResponse
import com.altatix.client.response.UnexercisedHunkResponse

/**
 * Builds an evidence summary — what was tested and what still looks weak — from the run's log,
 * the QA plan and the requirement-run rows, scoped to runs at or after the log's first event:
 *
 *  - executed test commands and their pass/fail (exit code) from the run's log,
 *  - QA-plan case results and not-exercised diff hunks,
 *  - per-criterion requirement-run results.
 */
object TestEvidenceSummary {
    /**
     * tested is null rather than empty when no bullet was produced.
     */
    data class Result(val tested: String?, val verify: List<String>)

    fun buildSummary(
        logLines: List<DraftLogLine>,
        plan: QaPlanResponse?,
        runs: List<RequirementRunResponse>,
    ): Result {
        /**
         * With no log lines the bound is Long.MIN_VALUE, so every run stays in scope.
         */
        val since = logLines.firstOrNull()?.at ?: Long.MIN_VALUE
        val inScopeRuns = runs.filter { it.at >= since }
        val tested = mutableListOf<String>()
        val verify = mutableListOf<String>()

        // Executed test commands and their outcome (exit code).
        val commandOutcomes = collectOutcomes(logLines)
        val failedCommands = commandOutcomes.filter { it.exitCode != 0 }
        val passedCommands = commandOutcomes.filter { it.exitCode == 0 }
        failedCommands.forEach { tested += "- `${sanitizeText(it.command)}` — failed (exit ${it.exitCode})" }
        /**
         * Failures are all listed but passes are capped at four: with 6 passed commands, 4 are
         * named and the next line reads "+ 2 more test commands passed".
         */
        passedCommands.take(4).forEach { tested += "- `${sanitizeText(it.command)}` — passed" }
        val morePassed = passedCommands.size - 4
        if (morePassed > 0) {
            tested += "- + $morePassed more test command${if (morePassed == 1) "" else "s"} passed"
        }

        // QA-plan case calls.
        if (plan != null && plan.cases.isNotEmpty()) {
            val passedCases = plan.cases.count { it.result == "passed" }
            val failedCases = plan.cases.filter { it.result == "failed" }
            // A null result counts as not reached, while results other than passed, failed or
            // not_reached fall in no bucket. So 3 cases with one "skipped" give "QA: 2/3 cases
            // passed".
            val missedCases = plan.cases.count { it.result == "not_reached" || it.result == null }
            if (failedCases.isEmpty() && missedCases == 0) {
                tested += "- QA: $passedCases/${plan.cases.size} case${if (plan.cases.size == 1) "" else "s"} passed"
            } else {
                val parts = mutableListOf<String>()
                if (passedCases > 0) parts += "$passedCases passed"
                if (failedCases.isNotEmpty()) {
                    val names = failedCases.take(3).joinToString(", ") { describeCase(it) }
                    val more = if (failedCases.size > 3) " +${failedCases.size - 3} more" else ""
                    parts += "${failedCases.size} failed ($names$more)"
                }
                if (missedCases > 0) parts += "$missedCases not reached"
                tested += "- QA: ${parts.joinToString(", ")}"
            }
            // Every failed case gets a verify entry even though the summary line names only the
            // first three.
            failedCases.forEach { case ->
                val detail = case.detail?.trim()?.takeIf { it.isNotEmpty() }?.let { " (${sanitizeText(it)})" }.orEmpty()
                verify += "Verify `${case.id}` (${sanitizeText(case.title)}) — failed during test run$detail"
            }
        }

        // Per-criterion requirement runs.
        if (inScopeRuns.isNotEmpty()) {
            val passed = inScopeRuns.count { it.result == "passed" }
            val failed = inScopeRuns.filter { it.result == "failed" }
            // Unlike the QA counts, any result other than passed or failed counts as not reached
            // here.
            val missed = inScopeRuns.size - passed - failed.size
            if (failed.isEmpty() && missed == 0) {
                tested += "- Requirements: $passed/${inScopeRuns.size} verified"
            } else {
                val parts = mutableListOf<String>()
                if (passed > 0) parts += "$passed passed"
                if (failed.isNotEmpty()) {
                    parts += "${failed.size} failed (${failed.joinToString(", ") { describeRequirement(it) }})"
                }
                if (missed > 0) parts += "$missed not reached"
                tested += "- Requirements: ${parts.joinToString(", ")}"
            }
            failed.forEach { req ->
                val detail = req.detail.trim().takeIf { it.isNotEmpty() }?.let { " (${sanitizeText(it)})" }.orEmpty()
                verify += "Verify `${req.id}` — failed during test run$detail"
            }
        }

        // Not-exercised diff hunks.
        val notExercised: List<UnexercisedHunkResponse> = plan?.notExercised ?: emptyList()
        if (notExercised.isNotEmpty()) {
            // Only three hunks become entries and the rest collapse into one count line: 5 hunks
            // give 3 entries plus "2 more unexercised hunks in the QA plan".
            notExercised.take(3).forEach { hunk ->
                val reason = hunk.why.trim().takeIf { it.isNotEmpty() }?.let { " (${sanitizeText(it)})" }.orEmpty()
                verify += "Verify `${hunk.hunk}` — not exercised$reason"
            }
            val more = notExercised.size - 3
            if (more > 0) verify += "$more more unexercised hunk${if (more == 1) "" else "s"} in the QA plan"
        }

        return Result(
            tested = tested.joinToString("\n").takeIf { it.isNotEmpty() },
            verify = verify,
        )
    }

    private data class CommandOutcome(val command: String, val exitCode: Int)

    /**
     * Pairs each "test" line with the next "output" line, whose tag holds the exit code. A
     * "command" line in between drops the pending test, and an output with nothing pending is
     * ignored.
     */
    private fun collectOutcomes(logLines: List<DraftLogLine>): List<CommandOutcome> {
        val outcomes = LinkedHashMap<String, CommandOutcome>() // command -> outcome (last wins)
        var pendingCommand: String? = null
        logLines.forEach { line ->
            when (line.kind) {
                "test" -> pendingCommand = line.text.trim().takeIf { it.isNotEmpty() }
                "output" -> {
                    val cmd = pendingCommand ?: return@forEach
                    pendingCommand = null
                    // A missing or non-numeric tag reads as exit code 0, so the command reports as
                    // passed.
                    val code = line.tag?.trim()?.toIntOrNull() ?: 0
                    // Removing before re-inserting moves a repeated command to the end of the
                    // insertion order, so its latest run sets both its outcome and its position.
                    outcomes.remove(cmd)
                    outcomes[cmd] = CommandOutcome(cmd, code)
                }
                "command" -> pendingCommand = null // another command started before this one's output arrived
            }
        }
        return outcomes.values.toList()
    }

    private fun describeCase(case: QaCaseResponse): CharSequence = "`${case.id}`: ${sanitizeText(case.title)}"

    private fun describeRequirement(run: RequirementRunResponse): CharSequence = "`${run.id}`"

    /**
     * Flattens line breaks so the text stays on one line, and swaps backticks for apostrophes so
     * the text cannot close the surrounding inline code span.
     */
    private fun sanitizeText(text: String): String = text
        .replace('\n', ' ')
        .replace('\r', ' ')
        .replace('`', '\'')
        .trim()
}
