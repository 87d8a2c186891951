package com.altatix.bugreview.test.evidence

import com.altatix.client.response.DraftLogLine

/**
 * Pairs each kept `rows` read to the case that was being checked when it ran.
 *
 * A case is announced by a `say` line starting with `Checking Q1` (any case number), and
 * the reads from that announcement up to the next one belong to that case.
 */
internal object RowsEvidence {

    /**
     * The kept reads, grouped by the case they ran against and then by their query. Each
     * group keeps its first read as [CaseRows.before] and its last later read, if any, as
     * [CaseRows.after].
     */
    fun caseRows(lines: List<DraftLogLine>, reads: List<RowsKept.Read>): List<CaseRows> {
        // A repeated announcement keeps its first position in lines, not its earliest time.
        val says = lines.filter { it.kind == "say" }
        // (case id, time of its announcement), each case counted once, in time order.
        val checking = says.flatMap { line ->
            checkingPattern.findAll(line.text).map { it.groupValues[1].uppercase() to line.at }.toList()
        }
            .distinctBy { it.first }
            .sortedBy { it.second }
        if (checking.isEmpty()) return emptyList()

        // A read exactly at the next announcement belongs to the next case, and the last case
        // takes every later read. A query read once gets a null after.
        return checking.mapIndexed { i, (case, start) ->
            val next = checking.getOrNull(i + 1)?.second ?: Long.MAX_VALUE
            // The case's reads run up to the next announcement, grouped by their query
            // with whitespace normalised.
            reads
                .filter { it.at >= start && it.at < next }
                .groupBy { it.sql.trim().replace(Regex("\\s+"), " ") }
                .map { (sql, group) -> CaseRows(case, sql, group.first(), group.drop(1).lastOrNull()) }
        }.flatten()
    }

    data class CaseRows(
        val caseId: String,
        val sql: String,
        val before: RowsKept.Read,
        val after: RowsKept.Read?,
    )

    /**
     * Multiline so any line of a say text can announce a case. Case-insensitive, so ids are
     * uppercased to make "q1" and "Q1" one case.
     */
    private val checkingPattern = Regex("""(?im)^\s*Checking (Q\d+)\b""")
}
