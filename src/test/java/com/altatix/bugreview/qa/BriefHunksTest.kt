/*
 * Checks BriefHunks.select on a real diff. Files that fit the budget are quoted hunk by hunk, and
 * a file past it is named with its hunk ids and a git diff command.
 */
package com.altatix.bugreview.qa

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import support.GitDiffs
import support.TestRepo
import java.nio.file.Path

class BriefHunksTest {
    @Test
    fun `files that fit the budget are quoted and one that does not is named with its command`(@TempDir dir: Path) {
        val repo = TestRepo(dir)
        // b.kt's twenty lines make its deletion far costlier than the other files.
        val base = repo.commit(mapOf("a.kt" to "one\ntwo\nthree\n", "b.kt" to (1..20).joinToString("") { "line $it\n" }))
        // Mapping b.kt to null deletes it, and c.kt is added.
        val head = repo.commit(mapOf("a.kt" to "one\nTWO\nthree\n", "b.kt" to null, "c.kt" to "new\n"))

        // a.kt costs 34 and c.kt 29, filling the budget exactly; b.kt, twenty lines removed, is past it.
        val selection = BriefHunks.select(GitDiffs.read(dir, base, head).values.toList(), limit = 63)

        // Ids cover every file, quoted or not, in path order. The deletion hunk "@@ -1,20 +0,0 @@"
        // gives b.kt:1:0.
        assertEquals(listOf("a.kt:2:2", "b.kt:1:0", "c.kt:0:1"), selection.ids)
        // Quoted files come under "###" headings with id headers; the remaining file follows in
        // one list entry with its command.
        assertEquals(
            """
            ### a.kt
            @@ a.kt:2:2 @@
            -two
            +TWO
            ### c.kt
            @@ c.kt:0:1 @@
            +new
            Not shown here, to keep this brief readable (their hunks are still yours to plan for):
            - b.kt, hunks b.kt:1:0: `git diff -- b.kt`

            """.trimIndent(),
            selection.text(),
        )
    }
}
