/*
 * Tests QaPlanReader.readPlan, which reads fenced qa-plan blocks in a model response and sorts the
 * given hunks into those a case reaches, those declared unexercised and those never mentioned,
 * while reporting or leaving out cases it cannot keep.
 */
package com.altatix.bugreview.qa

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class QaPlanReaderTest {
    private val hunks = listOf("h1", "h2", "h3", "h4")

    @Test
    fun `a plan's hunks split into reached, unmatched and rejected, past a malformed block`() {
        // The first block's JSON never closes, and every expectation below comes from the second
        // block.
        val raw = """
            ```qa-plan
            {"cases": [
            ```
            ```qa-plan
            {"cases": [
              {"id": "Q1", "kind": "Happy", "requirement": " r1 ", "title": "Saves", "why": "main path",
               "hunks": ["h1", "x"], "covers": ["h2", "r1", "z"]},
              {"id": "Q2", "kind": "smoke", "title": "Other"},
              {"id": "Q3", "kind": "edge", "title": " "}
            ],
             "unexercised": [{"hunk": "h3", "why": "config only"}, {"hunk": "nope", "why": "?"}]}
            ```
        """.trimIndent()

        val reading = QaPlanReader.readPlan(raw, hunks, covers = listOf("r1"))

        // Q1 shows the normalising: kind Happy becomes happy and requirement " r1 " becomes R1.
        // Its covers entries split three ways: the known hunk h2 joins h1, the known requirement
        // r1 is kept, and z stays apart. The unknown hunk x ends up in a list of its own.
        assertEquals(
            listOf(QaPlanReader.Case("Q1", "happy", "R1", "Saves", "main path", listOf("h1", "h2"), listOf("r1"), listOf("z"), listOf("x"))),
            reading.cases,
        )
        // The entry for nope is left out because it names no known hunk.
        assertEquals(listOf(QaPlanReader.Unexercised("h3", "config only")), reading.unexercised)
        // h4 is named nowhere in the plan, so it is the only unmentioned hunk.
        assertEquals(listOf("h4"), reading.unmentioned)
        // Q2, of kind smoke, is reported as dropped, whereas Q3, which has a blank title, is in
        // neither the cases nor the dropped list.
        assertEquals(listOf("Q2"), reading.dropped)
    }

    @Test
    fun `a response without a plan leaves every hunk unmentioned`() {
        val reading = QaPlanReader.readPlan("No plan here.", hunks, covers = emptyList())

        assertTrue(reading.noPlan)
        assertEquals(hunks, reading.unmentioned)
    }
}
