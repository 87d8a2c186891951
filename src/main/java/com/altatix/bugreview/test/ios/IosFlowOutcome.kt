package com.altatix.bugreview.test.ios

/**
 * Result of running an iOS flow.
 *
 * @property passed `true` when the flow passed.
 * @property summary One-line human-readable headline.
 * @property steps Per-step results.
 * @property junitXml JUnit XML report bytes, or `null` when none was produced.
 * @property failureDetail Diagnostics from the failure, or `null` when none.
 * @property blockedReason Set when the flow could not be started.
 */
data class IosFlowOutcome(
    val passed: Boolean,
    val summary: String,
    val steps: List<IosFlowStep> = emptyList(),
    val junitXml: ByteArray? = null,
    val failureDetail: String? = null,
    val blockedReason: String? = null,
)
