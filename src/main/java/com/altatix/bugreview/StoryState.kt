package com.altatix.bugreview

import com.altatix.client.response.SneakStory

/**
 * Where a story stands, judged from its chapters. Care comes first, so a risk
 * tag is never hidden behind a quieter flag; then untested, then tested,
 * otherwise read.
 */
enum class StoryState(val id: String, val rank: Int) {
    CARE("care", 0),
    UNTESTED("untested", 1),
    TESTED("tested", 2),
    /**
     * READ shares rank 2 with TESTED.
     */
    READ("read", 2);

    companion object {
        fun classify(story: SneakStory): StoryState = when {
            // Checks run in order and the first match wins, so risk outranks untested; a story
            // with no chapters is READ.
            story.chapters.any { ch -> ch.tags.any { it.risk } } -> CARE
            story.chapters.any { it.untested } -> UNTESTED
            story.chapters.any { it.tests.isNotEmpty() } -> TESTED
            else -> READ
        }
    }
}
