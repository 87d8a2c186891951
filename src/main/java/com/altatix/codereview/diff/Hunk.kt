package com.altatix.codereview.diff

/** One hunk, numbered as in a unified diff header `@@ -baseFrom,baseCount +headFrom,headCount @@`. */
data class Hunk(val baseFrom: Int, val baseCount: Int, val headFrom: Int, val headCount: Int)
