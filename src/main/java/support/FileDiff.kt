package support

import com.altatix.codereview.diff.Hunk

/** One file's hunks with its whole text at base and at head (empty where the file is absent on that side). */
data class FileDiff(
    val path: String,
    val hunks: List<Hunk>,
    val oldLines: List<String>,
    val newLines: List<String>,
)
