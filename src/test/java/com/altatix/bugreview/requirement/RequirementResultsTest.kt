/*
 * Checks that RequirementResults.parseResults merges all fenced requirement-results blocks into
 * one result per requirement id.
 */
package com.altatix.bugreview.requirement

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RequirementResultsTest {
    @Test
    fun `a later block overrides an earlier one and an unparseable block is skipped`() {
        val text = """
            ```requirement-results
            [{"id": " r1 ", "result": "passed", "command": "  "}, {"id": "R2", "result": " Not-Reached yet", "command": "mvn test"}]
            ```
            ```requirement-results
            not json
            ```
            ```requirement-results
            [{"id": "R1", "result": "Failed", "detail": " boom "}, {"id": "", "result": "passed"}]
            ```
        """.trimIndent()

        val runs = RequirementResults.parseResults(text).map { listOf(it.id, it.result, it.detail, it.command) }

        // R1 keeps its first position but takes the later block's values: detail boom is trimmed
        // and command is null. " Not-Reached yet" becomes not_reached_yet, a missing detail gives
        // "", and the entry with an empty id gives no row.
        assertEquals(listOf(listOf("R1", "failed", "boom", null), listOf("R2", "not_reached_yet", "", "mvn test")), runs)
    }
}
