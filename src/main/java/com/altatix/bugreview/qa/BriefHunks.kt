package com.altatix.bugreview.qa

import com.altatix.codereview.diff.Hunk
import support.FileDiff
import support.HunkIds
import support.HunkLines

/**
 * The quoted hunks a brief travels with, sized to fit a budget.
 *
 * Each file, in the order given, is quoted whole if it still fits within the
 * budget. Every file is named regardless: the quoted part carries ids and
 * rows; a file that won't fit carries its path, its hunk ids and the command
 * that shows it.
 */
object BriefHunks {
    data class Given(val path: String, val hunks: List<Pair<String, List<String>>>)

    data class Selection(
        val ids: List<String>,
        val given: List<Given>,
        val leftOut: List<String>,
        val command: String,
    ) {
        fun text(): String = buildString {
            for (g in given) {
                appendLine("### ${g.path}")
                for ((id, rows) in g.hunks) {
                    appendLine("@@ $id @@")
                    for (r in rows) appendLine(r)
                }
            }
            if (leftOut.isNotEmpty()) {
                appendLine("Not shown here, to keep this brief readable (their hunks are still yours to plan for):")
                for (p in leftOut) appendLine("- $p, hunks ${ids.filter { HunkIds.pathOf(it) == p }.joinToString(", ")}: `$command -- $p`")
            }
        }
    }

    fun select(files: List<FileDiff>, limit: Int = 40_000, command: String = "git diff"): Selection {
        var used = 0
        val given = mutableListOf<Given>()
        val leftOut = mutableListOf<String>()
        for (f in files) {
            // drop(1) leaves the first rendered row out of both the quote and its counted size.
            val hunks = f.hunks.mapIndexed { i, h -> HunkIds.idOf(f.path, h.baseFrom, h.headFrom) to HunkLines.render(i, h, f.oldLines, f.newLines).drop(1) }
            // Quoted size: each heading with its markers and newline, plus every row with its newline.
            val size = f.path.length + 5 + hunks.sumOf { (id, rows) -> id.length + 7 + rows.sumOf { it.length + 1 } }
            // A file that doesn't fit is skipped, but later smaller files may still be quoted.
            // Example: path a.kt with one 10-char id and rows x, yy costs 9+17+5=31.
            if (used + size <= limit) {
                given += Given(f.path, hunks)
                used += size
            } else {
                leftOut += f.path
            }
        }
        // Ids cover every file, quoted or not, in file order; text() picks the left-out files' ids
        // from here.
        val ids = buildList { for (f in files) addAll(f.hunks.map { HunkIds.idOf(f.path, it.baseFrom, it.headFrom) }) }
        return Selection(ids, given, leftOut, command)
    }
}
