/*
 * Requirements body: a state string, the requirements, their runs.
 */
package com.altatix.client.response

data class ReviewRequirementsResponse(
    val state: String = "",
    val requirements: List<ReviewRequirement> = emptyList(),
    val runs: List<RequirementRunResponse> = emptyList(),
)
