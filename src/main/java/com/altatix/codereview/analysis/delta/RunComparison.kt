/*
 * Groups run-comparison results. Current holds the present run's head-side static findings, QA
 * cases and requirement runs, and is the second half of a ReviewResult.
 */
package com.altatix.codereview.analysis.delta

import com.altatix.client.response.DeltaFindingResponse
import com.altatix.client.response.QaCaseResponse
import com.altatix.client.response.RequirementRunResponse

object RunComparison {
    /** What the current run holds: its head-side findings, QA cases and requirement runs. */
    data class Current(
        val staticFindings: List<DeltaFindingResponse>,
        val qaCases: List<QaCaseResponse>,
        val tests: List<RequirementRunResponse>,
    )
}
