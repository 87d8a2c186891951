/*
 * Checks StoryState.classify's precedence across chapters. Any risk tag gives CARE; otherwise any
 * untested chapter gives UNTESTED; otherwise any chapter with tests gives TESTED; a story with
 * none of these gives READ.
 */
package com.altatix.bugreview

import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakStory
import com.altatix.client.response.SneakTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StoryStateTest {
    @Test
    fun `risk outranks untested, untested outranks tested, and a story with neither is read`() {
        val risky = SneakChapter("a.kt", tags = listOf(SneakTag("sql", risk = true)))
        // Flagged untested even though it lists a test, so the flag wins over the list.
        val untested = SneakChapter("b.kt", untested = true, tests = listOf("BTest"))
        val tested = SneakChapter("c.kt", tests = listOf("CTest"))
        // A tag without risk leaves the story unranked by it.
        val quiet = SneakChapter("d.kt", tags = listOf(SneakTag("ui")))

        // The risky chapter is second, so chapter order does not matter.
        assertEquals(StoryState.CARE, StoryState.classify(SneakStory("s", listOf(untested, risky))))
        assertEquals(StoryState.UNTESTED, StoryState.classify(SneakStory("s", listOf(tested, untested))))
        assertEquals(StoryState.TESTED, StoryState.classify(SneakStory("s", listOf(quiet, tested))))
        assertEquals(StoryState.READ, StoryState.classify(SneakStory("s", listOf(quiet))))
    }
}
