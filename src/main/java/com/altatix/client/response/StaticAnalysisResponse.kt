/*
 * Static findings, base-side and head-side together.
 */
package com.altatix.client.response

data class StaticAnalysisResponse(val findings: List<StaticFindingResponse> = emptyList())
