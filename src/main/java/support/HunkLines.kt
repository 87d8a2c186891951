/*
 * Renders a hunk as diff rows, reading the removed and added text from each side's full file
 * lines.
 */
package support

import com.altatix.codereview.diff.Hunk

object HunkLines {
    /** A header row `@@ #index -b,c +h,c @@`, then the hunk's removed base lines and its added head lines. */
    fun render(index: Int, hunk: Hunk, oldLines: List<String>, newLines: List<String>): List<String> = buildList {
        // The change number follows '#', e.g. "@@ #0 -2,1 +2,1 @@".
        add("@@ #$index -${hunk.baseFrom},${hunk.baseCount} +${hunk.headFrom},${hunk.headCount} @@")
        // Hunk lines are 1-based, so base line baseFrom is oldLines[baseFrom-1]. Hunk(2,1,2,1)
        // over a.kt gives "-two" then "+TWO", and a count of 0 adds no rows.
        for (i in 0 until hunk.baseCount) add("-" + oldLines[hunk.baseFrom - 1 + i])
        for (i in 0 until hunk.headCount) add("+" + newLines[hunk.headFrom - 1 + i])
    }
}
