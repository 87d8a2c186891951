/*
 * Sneak stories, their changed-file chapters and tags. The chapter files choose which head diffs
 * are read.
 */
package com.altatix.client.response

data class SneakStory(val title: String = "", val chapters: List<SneakChapter> = emptyList())

/** One changed file of a story: its tags, and the tests that cover it. */
data class SneakChapter(
    val file: String = "",
    val tags: List<SneakTag> = emptyList(),
    val untested: Boolean = false,
    val tests: List<String> = emptyList(),
)

/**
 * A tag with risk set ranks its story CARE.
 */
data class SneakTag(val name: String = "", val risk: Boolean = false)
