/*
 * Tests two evidence builders. RowsEvidence pairs database reads kept in a bounded RowsKept with
 * the QA case that a say line announced before them. SequenceEvidence orders recorded calls into
 * labelled messages.
 */
package com.altatix.bugreview.test.evidence

import com.altatix.client.response.DraftLogLine
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EvidenceTest {
    private fun read(sql: String, at: Long) = RowsKept.Read(sql, listOf("n"), listOf(listOf("$at")), 1, false, at)

    @Test
    fun `kept reads pair with the case announced before them, first and last per query`() {
        // With room for three reads, adding four leaves out the oldest, the one at 11.
        val kept = RowsKept(capacity = 3)
        val dropped = read("select * from t", 11)
        val first = read("select *\n  from t", 12)
        val last = read("select * from t", 16)
        val other = read("select 1", 20)
        listOf(dropped, first, last, other).forEach(kept::add)
        val lines = listOf(
            DraftLogLine("say", "Checking Q1", at = 10),
            DraftLogLine("say", "Done.\n  checking q2 now", at = 20),
            DraftLogLine("say", "Checking Q1 again", at = 30),
        )

        // Collapsed whitespace makes the reads at 12 and 16 the same query. A case id is found
        // mid-text and in lower case, as with q2 at 20. The third announcement has no reads after
        // it and adds no row.
        val rows = RowsEvidence.caseRows(lines, kept.since(0))

        assertEquals(
            listOf(
                RowsEvidence.CaseRows("Q1", "select * from t", first, last),
                RowsEvidence.CaseRows("Q2", "select 1", other, null),
            ),
            rows,
        )
    }

    @Test
    fun `a sequence draws the recorded calls in time order and marks those on given lines`() {
        val calls = listOf(
            SequenceEvidence.Call("Api", "Store", "save", "Store.kt", 12, at = 5),
            SequenceEvidence.Call("Client", "Api", "post", "Api.kt", 3, at = 1),
            SequenceEvidence.Call("Store", "Db", "insert", "Db.kt", 7, at = 5),
        )

        val sequence = SequenceEvidence.build(calls, "tracer", mapOf("Store.kt" to setOf(12), "Api.kt" to setOf(4)), notDrawn = 2)

        assertEquals(listOf("post" to false, "save" to true, "insert" to false), sequence.messages.map { it.label to it.changed })
        assertEquals("Seen in the run, recorded by tracer", sequence.label)
        assertEquals(2, sequence.notDrawn)
    }
}
