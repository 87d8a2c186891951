package com.altatix.bugreview

// Returns null when disabled, when there is no impact manager, or when the
// lookup fails.
suspend fun DefaultBugReview.awaitRangeImpact(
    enabled: Boolean,
    base: String,
    head: String
): com.altatix.impact.RangeImpact? = impactManager
    ?.takeIf { enabled }
    ?.let { manager -> runCatching { manager.rangeImpact(base, head) }.getOrNull() }
