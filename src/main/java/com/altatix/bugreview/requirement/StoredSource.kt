package com.altatix.bugreview.requirement

/** One stored requirement source; [kind] tells which of the optional fields apply. */
data class StoredSource(
    val id: String = "",
    val kind: String = "",    // one of the kind constants below
    val title: String = "",
    val file: String? = null,
    val ref: String? = null,
    val text: String? = null,
    val addedAt: Long = 0L,
) {
    /**
     * Kind is a plain string, so stored values must match these exact lowercase spellings to be
     * recognised.
     */
    companion object {
        const val FILE = "file"
        const val TEXT = "text"
        const val PULL = "pull"
        const val SESSION = "session"
    }
}
