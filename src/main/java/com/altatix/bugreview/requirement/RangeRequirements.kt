package com.altatix.bugreview.requirement

import com.altatix.client.response.RequirementRunResponse
import com.altatix.client.response.ReviewRequirement

/**
 * The requirement result for one review range: its state, sources, requirements and run records.
 */
data class RangeRequirements(
  val base: String = "",
  val head: String = "",
  val state: String = "none",
  val sources: List<StoredSource> = emptyList(),
  val requirements: List<ReviewRequirement> = emptyList(),
  val updatedAt: Long? = null,
  /** Run records. */
  val runs: List<RequirementRunResponse> = emptyList(),
)
