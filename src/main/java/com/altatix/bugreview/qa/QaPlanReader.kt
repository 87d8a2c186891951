/*
 * Finds every qa-plan fenced block in a response, parses each as JSON into Reported, and uses only
 * the last parsed block that lists any cases. Each reported case is trimmed and normalised. Cases
 * with an unknown kind are recorded in dropped. The remaining cases have their hunk and cover ids
 * sorted into the Case lists. Finally, hunks that no kept case or unexercised entry names are
 * returned as unmentioned.
 */
package com.altatix.bugreview.qa

import com.altatix.client.Json
import tools.jackson.core.JacksonException

/**
 * Reads the `qa-plan` block of a response and checks every case's hunk ids
 * against the known hunk set and the coverable ids.
 */
object QaPlanReader {
    private val KNOWN_KINDS = setOf("happy", "edge", "regression", "adversarial", "accessibility")

    data class Case(
        val id: String,
        val kind: String,
        val requirement: String?,
        val title: String,
        val why: String,
        val hunks: List<String>,
        val reached: List<String>,
        val unmatched: List<String>,
        /** the case's own hunk ids that are not among the known hunks. */
        val rejected: List<String> = emptyList(),
    )

    data class Unexercised(
        val hunk: String,
        val why: String,
    )

    /** @property raw the full response text the plan was read from. */
    data class Reading(
        val cases: List<Case>,
        val unexercised: List<Unexercised>,
        val unmentioned: List<String>,
        val dropped: List<String>,
        val raw: String,
    ) {
        // This is also true when a plan was found but every case in it was skipped or dropped,
        // because cases holds only the kept cases.
        val noPlan get() = cases.isEmpty()
    }

    fun readPlan(
        raw: String,
        hunks: Collection<String>,
        covers: Collection<String>,
    ): Reading {
        val valid = hunks.toSet()
        val coverable = covers.toSet()
        val blocks = extractPlanBlocks(raw)
            .mapNotNull { block ->
                try {
                    // A block that fails to parse is skipped silently, so one malformed block does
                    // not hide a valid one.
                    Json.mapper.readValue(block, Reported::class.java)
                } catch (e: JacksonException) {
                    null
                }
            }
        // If the last block parses but has no cases, an earlier block with cases wins. If no block
        // has cases, every hunk comes back as unmentioned.
        val reported = blocks.lastOrNull { it.cases.isNotEmpty() }
            ?: return Reading(emptyList(), emptyList(), hunks.toList(), emptyList(), raw)

        val cases = mutableListOf<Case>()
        val dropped = mutableListOf<String>()

        for (c in reported.cases) {
            val id = c.id.trim()
            val kind = c.kind.trim().lowercase()
            // Such cases are discarded without a trace, unlike unknown kinds.
            if (id.isEmpty() || c.title.isBlank()) continue

            if (kind !in KNOWN_KINDS) {
                dropped += id
                continue
            }

            val ownHunks = c.hunks.map(String::trim).filter(String::isNotEmpty)
            val rawCovers = c.covers.map(String::trim).filter(String::isNotEmpty)
            // A blank requirement becomes null rather than an empty string.
            val requirement = c.requirement?.trim()?.uppercase()?.takeIf(String::isNotEmpty)

            // With valid {h1,h2}, coverable {r1}, hunks [h1,hx] and covers [h2,r1,z], this gives
            // hunks [h1,h2], reached [r1], unmatched [z] and rejected [hx].
            val reachedHunks = (ownHunks.filter(valid::contains) + rawCovers.filter(valid::contains)).distinct()
            val reached = rawCovers.filter { it !in valid && it in coverable }.distinct()
            val unmatched = rawCovers.filter { it !in valid && it !in coverable }.distinct()
            val rejected = ownHunks.filter { it !in valid }.distinct()

            cases += Case(
                id = id, kind = kind, requirement = requirement,
                title = c.title.trim(), why = c.why.trim(),
                hunks = reachedHunks, reached = reached, unmatched = unmatched, rejected = rejected,
            )
        }

        val unexercised = reported.unexercised
            .filter { it.hunk.trim() in valid }
            .map { Unexercised(it.hunk.trim(), it.why.trim()) }

        val known = cases.flatMap(Case::hunks).toSet() + unexercised.map(Unexercised::hunk)
        // Filtering the original collection keeps its order and any duplicates.
        val unmentioned = hunks.filter { it !in known }

        return Reading(cases, unexercised, unmentioned, dropped, raw)
    }

    // Bodies of each ```qa-plan fence, from the line after the opener up to the next "```".
    private fun extractPlanBlocks(raw: String): List<String> {
        val blocks = mutableListOf<String>()
        var at = 0
        while (true) {
            val open = raw.indexOf("```qa-plan", at).takeIf { it >= 0 } ?: break
            val bodyStart = raw.indexOf('\n', open).takeIf { it >= 0 } ?: break
            // An unterminated fence stops the scan, so any later blocks are ignored.
            val bodyEnd = raw.indexOf("```", bodyStart).takeIf { it >= 0 } ?: break
            blocks += raw.substring(bodyStart + 1, bodyEnd)
            // Moving past the closing fence stops it from being found again as the next opener's
            // search start.
            at = bodyEnd + 3
        }
        return blocks
    }

    data class Reported(val cases: List<ReportedCase> = emptyList(), val unexercised: List<ReportedUnexercised> = emptyList())

    data class ReportedCase(
        val id: String = "",
        val kind: String = "",
        val requirement: String? = null,
        val title: String = "",
        val why: String = "",
        val hunks: List<String> = emptyList(),
        val covers: List<String> = emptyList(),
    )

    data class ReportedUnexercised(val hunk: String = "", val why: String = "")
}
