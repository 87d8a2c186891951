/*
 * Builds and splits hunk ids. pathOf strips two trailing fields, so "x:a.kt:1:2" gives "x:a.kt".
 */
package support

/** Hunk ids of the form `path:baseFrom:headFrom`. */
object HunkIds {
    fun idOf(path: String, baseFrom: Int, headFrom: Int): String = "$path:$baseFrom:$headFrom"

    fun pathOf(id: String): String = id.substringBeforeLast(':').substringBeforeLast(':')
}
