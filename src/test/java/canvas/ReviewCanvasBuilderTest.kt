/*
 * Checks ReviewCanvasBuilder.build on hand-made inputs: story order by state rank, changes merged
 * from both diff maps with the head diff winning, and comment placement inside a hunk, on a
 * removal point, one past a hunk, and in a replaced hunk.
 */
package canvas

import com.altatix.bugreview.PlacedComments
import com.altatix.bugreview.StoryState
import com.altatix.client.response.CanvasComment
import com.altatix.client.response.ReviewDraftResponse
import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SneakStory
import com.altatix.client.response.SneakTag
import com.altatix.codereview.diff.Hunk
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import support.FileDiff

class ReviewCanvasBuilderTest {
    @Test
    fun `stories go in rank order and comments go on the change that holds their line or elsewhere`() {
        // With no chapters this story classifies READ.
        val read = SneakStory("read")
        // A risk tag makes this story CARE, so it sorts first.
        val care = SneakStory("care", listOf(SneakChapter("a.kt", tags = listOf(SneakTag("sql", risk = true)))))
        val tested = SneakStory("tested", listOf(SneakChapter("a.kt", tests = listOf("ATest"))))
        val onAdded = CanvasComment("a.kt", 5, "on the added lines")
        val onRemoved = CanvasComment("b.kt", 5, "where lines were removed")
        val pastEnd = CanvasComment("a.kt", 6, "one past the added lines")
        val onReplaced = CanvasComment("b.kt", 1, "on a hunk the head diff replaced")

        val canvas = ReviewCanvasBuilder.build(
            range = SneakResponse(listOf(read, care, tested)),
            staticAnalysis = null,
            diffIdentity = "d1",
            draft = ReviewDraftResponse(comments = listOf(onAdded, onRemoved, pastEnd, onReplaced)),
            requirements = null,
            headDiffs = mapOf("b.kt" to FileDiff("b.kt", listOf(Hunk(5, 1, 5, 0)), emptyList(), emptyList())),
            fileDiffs = mapOf(
                "b.kt" to FileDiff("b.kt", listOf(Hunk(1, 1, 1, 1)), emptyList(), emptyList()),
                "a.kt" to FileDiff("a.kt", listOf(Hunk(3, 0, 4, 2)), emptyList(), emptyList()),
            ),
        )

        // Expected order is CARE, READ, TESTED, though the input order is read, care, tested.
        assertEquals(listOf(care to StoryState.CARE, read to StoryState.READ, tested to StoryState.TESTED), canvas.stories)
        // a.kt comes first although fileDiffs lists b.kt first, because files are sorted by path.
        assertEquals(listOf("a.kt" to Hunk(3, 0, 4, 2), "b.kt" to Hunk(5, 1, 5, 0)), canvas.changes)
        assertEquals(PlacedComments(mapOf(0 to listOf(onAdded), 1 to listOf(onRemoved)), listOf(pastEnd, onReplaced)), canvas.comments)
    }
}
