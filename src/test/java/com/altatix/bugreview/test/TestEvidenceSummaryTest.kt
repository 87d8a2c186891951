/*
 * Tests TestEvidenceSummary.buildSummary, which turns a draft's log, its QA plan and its
 * requirement runs into a markdown list of what was tested and a list of points a reviewer should
 * still verify.
 */
package com.altatix.bugreview.test

import com.altatix.client.response.DraftLogLine
import com.altatix.client.response.QaCaseResponse
import com.altatix.client.response.QaPlanResponse
import com.altatix.client.response.RequirementRunResponse
import com.altatix.client.response.UnexercisedHunkResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TestEvidenceSummaryTest {
    @Test
    fun `failed commands, cases and unexercised hunks are listed and an unpaired output is ignored`() {
        // A test line pairs with the output line right after it, and the output's tag is read as
        // the exit code. So mvn test with tag 1 fails and gradle check with untagged output
        // passes. npm test is followed by a command, so it is not listed, and the outputs tagged 2
        // and 3 follow no test line.
        val log = listOf(
            DraftLogLine("test", "mvn test", at = 100),
            DraftLogLine("output", "BUILD FAILURE", tag = "1", at = 101),
            DraftLogLine("output", "stray", tag = "2", at = 102),
            DraftLogLine("test", "npm test", at = 103),
            DraftLogLine("command", "git status", at = 104),
            DraftLogLine("output", "clean", tag = "3", at = 105),
            DraftLogLine("test", "gradle check", at = 106),
            DraftLogLine("output", "ok", at = 107),
        )
        // The backtick in Q2's title comes out as an apostrophe, so it cannot close the inline
        // code span early, and its two-line detail is joined onto one line.
        val plan = QaPlanResponse(
            cases = listOf(
                QaCaseResponse("Q1", "Saves", "passed"),
                QaCaseResponse("Q2", "Log`in", "failed", "NPE\nat x"),
                QaCaseResponse("Q3", "Loads", null),
            ),
            notExercised = listOf(UnexercisedHunkResponse("a.kt:2:2", "dead code")),
        )
        // R0 is stamped at 50, before the log's first line at 100, and is left out of the counts.
        // R2's skipped status counts as not reached.
        val runs = listOf(
            RequirementRunResponse("R0", "failed", "", null, at = 50),
            RequirementRunResponse("R1", "passed", "", null, at = 150),
            RequirementRunResponse("R2", "skipped", "", null, at = 160),
        )

        val summary = TestEvidenceSummary.buildSummary(log, plan, runs)

        assertEquals(
            """
            - `mvn test` — failed (exit 1)
            - `gradle check` — passed
            - QA: 1 passed, 1 failed (`Q2`: Log'in), 1 not reached
            - Requirements: 1 passed, 1 not reached
            """.trimIndent(),
            summary.tested,
        )
        assertEquals(
            listOf("Verify `Q2` (Log'in) — failed during test run (NPE at x)", "Verify `a.kt:2:2` — not exercised (dead code)"),
            summary.verify,
        )
    }

    @Test
    fun `all passing shows totals, past four passed commands counts the rest, and no evidence gives null`() {
        // Six test commands, each followed by output tagged 0, so all of them pass. Only the first
        // four are listed, and drop(4) skips them.
        val log = (1..6).flatMap { listOf(DraftLogLine("test", "t$it", at = 10L + it), DraftLogLine("output", "", "0", at = 20L + it)) }
        val plan = QaPlanResponse(cases = listOf(QaCaseResponse("Q1", "Saves", "passed")))

        val summary = TestEvidenceSummary.buildSummary(log, plan, listOf(RequirementRunResponse("R1", "passed", "", null, at = 30)))

        assertEquals(
            listOf("- + 2 more test commands passed", "- QA: 1/1 case passed", "- Requirements: 1/1 verified"),
            summary.tested!!.lines().drop(4),
        )
        // With no log, plan or runs there is nothing to report, so tested is null rather than
        // empty text.
        assertEquals(null, TestEvidenceSummary.buildSummary(emptyList(), null, emptyList()).tested)
    }
}
