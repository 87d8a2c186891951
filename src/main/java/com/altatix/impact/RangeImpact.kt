package com.altatix.impact

import support.FileDiff

/** The file diffs of a whole range, keyed by path. */
data class RangeImpact(val fileDiffs: Map<String, FileDiff>)
