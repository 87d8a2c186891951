package com.altatix.bugreview.loop

/**
 * What a local review reads: base → head, and how it came to be aimed there.
 */
data class ReviewTarget(val base: String, val head: String, val how: String) {
    /**
     * A how outside the three constants is shown verbatim instead of a wording.
     */
    val said: String get() = "$base → $head (${WORDS[how] ?: how})"

    companion object {
        const val OPEN = "open"
        const val GIVEN = "given"
        const val SUGGESTED = "suggested"
        private val WORDS = mapOf(OPEN to "open in Code Review", GIVEN to "as asked", SUGGESTED to "the change the app suggests")
    }
}
