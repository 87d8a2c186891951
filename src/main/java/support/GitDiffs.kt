/*
 * Parses git's zero-context diff between two refs into per-file hunk lists, and loads each file's
 * full text at both refs with git show. Output is scanned line by line: a "diff --git" line closes
 * the previous file and opens the next, mode lines mark it added or deleted, and "@@" headers add
 * hunks. The last file is closed after the loop. Each git call is a blocking child process that
 * fails with git's error output.
 */
package support

import com.altatix.codereview.diff.Hunk
import java.io.IOException
import java.nio.file.Path

/** Reads a range's diffs from a local git repository. */
object GitDiffs {
    /**
     * The counts are optional; git omits a count of 1, so "@@ -2 +2 @@" parses as Hunk(2,1,2,1).
     */
    private val HEADER = Regex("""^@@ -(\d+)(?:,(\d+))? \+(\d+)(?:,(\d+))? @@""")

    /**
     * The zero-context diff from [base] to [head], limited to [paths] when given, keyed by path in
     * diff order. Git failing, as on an unknown ref, throws with git's message.
     */
    fun read(repo: Path, base: String, head: String, paths: Collection<String>? = null): Map<String, FileDiff> {
        // Returning early matters because a bare "--" with no paths would diff every file.
        if (paths != null && paths.isEmpty()) return emptyMap()
        // With -U0 each hunk covers only changed lines. With --no-renames a rename shows as a
        // deletion plus an addition, so both header paths are equal, which the path split relies
        // on.
        val args = listOf("diff", "-U0", "--no-color", "--no-renames", base, head) +
            (paths?.let { listOf("--") + it } ?: emptyList())
        // LinkedHashMap keeps git's file order.
        val diffs = LinkedHashMap<String, FileDiff>()
        var path: String? = null
        var hunks = mutableListOf<Hunk>()
        var added = false
        var deleted = false
        // Does nothing before the first file. An added file has no base text and a deleted one no
        // head text, so git show is skipped on that side.
        fun finish() {
            val p = path ?: return
            diffs[p] = FileDiff(
                p, hunks,
                if (added) emptyList() else show(repo, base, p),
                if (deleted) emptyList() else show(repo, head, p),
            )
        }
        for (line in git(repo, args).lineSequence()) {
            when {
                line.startsWith("diff --git a/") -> {
                    finish()
                    // Without renames both sides name one path: "a/<path> b/<path>".
                    val rest = line.removePrefix("diff --git a/")
                    // rest is "<path> b/<path>", of length 2n+3. "a.kt b/a.kt" has length 11, and
                    // (11-3)/2 = 4 gives "a.kt", even when the path contains spaces.
                    path = rest.substring(0, (rest.length - 3) / 2)
                    hunks = mutableListOf()
                    added = false
                    deleted = false
                }
                // Mode lines come before the file's hunks, so the flags are set before finish
                // runs.
                line.startsWith("new file mode") -> added = true
                line.startsWith("deleted file mode") -> deleted = true
                else -> HEADER.find(line)?.groupValues?.let { g ->
                    hunks += Hunk(g[1].toInt(), g[2].ifEmpty { "1" }.toInt(), g[3].toInt(), g[4].ifEmpty { "1" }.toInt())
                }
            }
        }
        // Flushes the final file, which no later "diff --git" line closes.
        finish()
        return diffs
    }

    /**
     * The final newline leaves one empty trailing element, which is dropped: "one\ntwo\nthree\n"
     * gives [one, two, three] and an empty file gives [].
     */
    private fun show(repo: Path, ref: String, path: String): List<String> =
        git(repo, listOf("show", "$ref:$path")).split('\n').let { if (it.last().isEmpty()) it.dropLast(1) else it }

    /**
     * -C runs git inside repo whatever the process's working directory.
     */
    private fun git(repo: Path, args: List<String>): String {
        val process = ProcessBuilder(listOf("git", "-C", repo.toString()) + args).start()
        val out = process.inputStream.bufferedReader().readText()
        val err = process.errorStream.bufferedReader().readText()
        // A nonzero exit, such as on an unknown ref, throws with git's trimmed stderr.
        if (process.waitFor() != 0) throw IOException(err.trim())
        return out
    }
}
