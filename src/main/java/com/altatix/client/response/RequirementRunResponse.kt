package com.altatix.client.response

/** One requirement's run; [at] is when it was recorded. */
data class RequirementRunResponse(
    val id: String = "",
    val result: String = "",
    val detail: String = "",
    val command: String? = null,
    val at: Long = System.currentTimeMillis(),
)
