package com.altatix.bugreview.test.ios

import com.altatix.client.response.RunDiagnosticResponse

/**
 * Captured iOS log output together with the diagnostics parsed from it.
 *
 * @property diagnostics Parsed diagnostic entries.
 * @property rawLog The captured log text.
 */
data class IosLogsResult(
    val diagnostics: List<RunDiagnosticResponse>,
    val rawLog: String,
)
