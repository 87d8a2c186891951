package com.altatix.bugreview.qa

import com.altatix.client.response.ReferencesResponse
import com.altatix.codereview.context.ChangedSymbol

/**
 * Bounded impact set for the QA report.
 *
 * For each changed symbol it asks the references lookup for callers and callees and the tests
 * lookup for the tests that exercise it, and hands the model only what comes back, so a name or
 * caller that was never found cannot appear in the list.
 *
 * The list is trimmed to a budget. Changed symbols come first; whatever does not fit is kept in
 * [Forecast.leftOut] and summarised in the prompt text. Boundaries (HTTP, database, queue) are not
 * derived here: the prompt tells the model to find them in the code it read.
 */
class ImpactForecast(
    private val referencesByIndexId: (indexId: String) -> ReferencesResponse,
    private val testsOf: (ChangedSymbol) -> List<String>,
    private val budget: Int = 60,
) {
    data class Forecast(
        val items: List<ImpactItem>,
        val leftOut: List<ImpactItem>,
        /** Labels of changed symbols without an index id, so their callers could not be looked up. */
        val unindexed: Set<String> = emptySet(),
    ) {
        fun ids(): Set<String> = items.map { it.id }.toSet()

        /** What the QA prompt shows the model. */
        fun text(): String = buildString {
            for (item in items) {
                append("- ").append(item.id).append(": ")
                append(
                    when (item.kind) {
                        "changed" -> item.label + " (" + item.file + " line " + item.line + ")" +
                            (
                                if (item.label in unindexed) {
                                    ", not in the index, so its callers are unknown; " +
                                        "search for its name"
                                } else {
                                    ""
                                }
                                )
                        "caller" -> item.label + " calls " + item.of + " at " +
                            item.file + ":" + item.line
                        "callee" -> item.of + " calls " + item.label
                        else -> "a test of " + item.of
                    },
                )
                // Only callers get a detail; the other kinds end right after the description.
                if (item.detail.isNotEmpty()) {
                    append(": ").append(item.detail)
                }
                append('\n')
            }
            if (leftOut.isNotEmpty()) {
                // Say what was left out rather than truncate silently, so a cut list reads as partial.
                val (changedOut, others) = leftOut.partition { it.kind == "changed" }
                // Cut changed symbols are counted apart, since they have no owner to group by.
                val parts = listOfNotNull(
                    changedOut.size.takeIf { it > 0 }?.let { n ->
                        n.toString() + " changed symbol" + if (n == 1) "" else "s"
                    },
                )
                val byChange = others
                    .groupBy { it.of }
                    .map { (change, list) ->
                        val kindsOf = kinds.mapNotNull { (kind, singular, plural) ->
                            val n = list.count { it.kind == kind }
                            if (n > 0) n.toString() + " " + (if (n == 1) singular else plural) else null
                        }
                        (if (kindsOf.size > 1) kindsOf.dropLast(1).joinToString(", ") + " and " + kindsOf.last() else kindsOf.single()) +
                            " of " + change
                    }
                val clause = (parts + byChange).joinToString("; ")
                append(
                    "Left out " + leftOut.size + ": " + clause + ". " +
                        "Read any of them with find_references on the changed symbol, or by opening the file.",
                ).append('\n')
            }
            append(
                "Boundaries (HTTP, database, queue) are not derived: find them in the code you read.",
            )
        }
    }

    fun forecast(changed: List<ChangedSymbol>): Forecast {
        // Labels become item ids and the unindexed keys, so a repeated label keeps only its first
        // symbol.
        val symbols = changed.distinctBy { it.label }

        // References can only be looked up for a symbol with an index id. A changed symbol without
        // one still gets a `changed` entry, but no callers or callees.
        val refs = symbols.associateWith { it.indexId?.let(referencesByIndexId) }

        // The id holds file and line, so one caller at two sites stays two entries. A site shared
        // by two changed symbols is listed once, under the first.
        val callers = symbols
            .flatMap { c ->
                refs[c]?.sites.orEmpty().map { ref ->
                    ImpactItem(
                        id = "caller:" + ref.caller + "@" + ref.file + ":" + ref.line,
                        kind = "caller",
                        label = ref.caller,
                        file = ref.file,
                        line = ref.line,
                        of = c.label,
                        detail = listOfNotNull(
                            ref.code.takeIf { it.isNotBlank() }?.let { "`" + it.trim() + "`" },
                            ref.result.takeIf { it.isNotBlank() }?.let { "result " + it },
                            "in a loop".takeIf { ref.inLoop },
                            "on some paths only".takeIf { ref.conditional },
                            "possible call".takeIf { ref.confidence != "exact" && ref.confidence.isNotBlank() },
                        ).joinToString(", "),
                    )
                }
            }
            .distinctBy { it.id }

        // A test shared by several changed symbols is kept once, under the first that returned it.
        val tests = symbols
            .flatMap { c ->
                testsOf(c).map { id ->
                    ImpactItem(id = "test:" + id, kind = "test", label = id, file = id, line = 0, of = c.label)
                }
            }
            .distinctBy { it.id }

        // The id is only the callee label, so a callee reached from several changed symbols is
        // listed once, attributed to the first.
        val callees = symbols
            .flatMap { c ->
                refs[c]?.callees.orEmpty().map { step ->
                    ImpactItem(
                        id = "callee:" + step.label,
                        kind = "callee",
                        label = step.label,
                        file = step.file,
                        line = step.line,
                        of = c.label,
                    )
                }
            }
            .distinctBy { it.id }

        val changedItems = symbols.map {
            ImpactItem(id = "changed:" + it.label, kind = "changed", label = it.label, file = it.file, line = it.startLine, of = it.label)
        }

        // Changed symbols come first, up to the budget; callers, tests and callees share what is
        // left of it. Everything cut goes to leftOut.
        val references = callers + tests + callees
        // Changed items take at most the budget, so the remainder is never negative. With budget
        // 60, 5 changed symbols and 80 references, 5 + 55 are kept and 25 references are cut.
        val kept = changedItems.take(budget).let { it + references.take(budget - it.size) }
        return Forecast(
            items = kept,
            leftOut = changedItems.drop(budget) + references.drop(budget - changedItems.size.coerceAtMost(budget)),
            unindexed = symbols.filter { it.indexId == null }.map { it.label }.toSet(),
        )
    }

    private companion object {
        // Kind, singular and plural noun, in the order the left-out summary lists them.
        val kinds = listOf(
            Triple("caller", "caller", "callers"),
            Triple("test", "test", "tests"),
            Triple("callee", "callee", "callees"),
        )
    }
}
