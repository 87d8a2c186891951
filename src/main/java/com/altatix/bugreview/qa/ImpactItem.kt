package com.altatix.bugreview.qa

/** One impact item. */
data class ImpactItem(
    val id: String,
    val kind: String,
    val label: String,
    val file: String,
    val line: Int,
    val of: String,
    val detail: String = "",
)
