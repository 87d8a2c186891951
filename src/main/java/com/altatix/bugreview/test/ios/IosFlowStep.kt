package com.altatix.bugreview.test.ios

/**
 * Per-step status of a flow run.
 */
data class IosFlowStep(
    val command: String,
    val passed: Boolean,
    val detail: String? = null,
)
