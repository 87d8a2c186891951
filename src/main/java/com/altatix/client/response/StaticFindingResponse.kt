package com.altatix.client.response

/** A static-analysis finding; [side] is "base" or "head". */
data class StaticFindingResponse(
    val side: String = "",
    val analyzer: String = "",
    val rule: String = "",
    val title: String = "",
    val file: String = "",
    val line: Int = 0,
    val severity: String = "",
    val message: String = "",
)
