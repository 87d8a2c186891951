/*
 * Checks ReviewTarget.said: "base → head", then "(as asked)" for GIVEN or any other how verbatim.
 */
package com.altatix.bugreview.loop

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ReviewTargetTest {
    @Test
    fun `said words a known how and shows any other verbatim`() {
        assertEquals("main → topic (as asked)", ReviewTarget("main", "topic", ReviewTarget.GIVEN).said)
        assertEquals("main → topic (by hand)", ReviewTarget("main", "topic", "by hand").said)
    }
}
