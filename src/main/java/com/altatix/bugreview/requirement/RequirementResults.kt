package com.altatix.bugreview.requirement

import com.altatix.client.Json
import com.altatix.client.response.RequirementRunResponse
import tools.jackson.core.JacksonException

/**
 * Parse `requirement-results` fenced blocks, each holding a JSON array of reported results.
 *
 * Ids are trimmed and upper-cased; results are trimmed, lower-cased, with spaces and dashes
 * turned into underscores. Later blocks override earlier ones for the same id.
 */
object RequirementResults {

  data class Reported(
    val id: String = "",
    val result: String = "",
    val command: String? = null,
    val detail: String = "",
  )

  fun parseResults(text: String): List<RequirementRunResponse> {
    /**
     * An id keeps its first-seen position even when a later block overwrites its result.
     */
    val byId = LinkedHashMap<String, RequirementRunResponse>()
    var from = 0
    while (true) {
      val open = text.indexOf("```requirement-results", from)
      if (open < 0) break
      val nl = text.indexOf('\n', open)
      if (nl < 0) break
      // Searching from the newline keeps the opening fence's own backticks from being taken as the
      // close.
      val close = text.indexOf("```", nl)
      if (close < 0) break
      // Advance past the closing fence before parsing, so a skipped block can't be found again and
      // loop forever.
      from = close + 3
      val items = try {
        Json.mapper.readValue(text.substring(nl + 1, close), Array<Reported>::class.java).toList()
      } catch (_: JacksonException) {
        continue // unparseable block — skip it
      }
      for (item in items) {
        val id = item.id.trim().uppercase()
        val result = item.result.trim().lowercase().replace(' ', '_').replace('-', '_')
        if (id.isEmpty()) continue
        // A blank command is stored as null.
        byId[id] = RequirementRunResponse(id, result, item.detail.trim(), item.command?.trim()?.ifEmpty { null })
      }
    }
    return byId.values.toList()
  }
}
