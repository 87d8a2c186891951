/*
 * Checks ImpactForecast's budget. Changed symbols are taken before references, references come
 * only for symbols with an index id, and whatever the budget cuts is counted by kind in a summary
 * line.
 */
package com.altatix.bugreview.qa

import com.altatix.client.response.ReferencesResponse
import com.altatix.codereview.context.ChangedSymbol
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ImpactForecastTest {
    /**
     * load has no indexId, so no references are looked up for it and its entry says its callers
     * are unknown.
     */
    private val changed = listOf(ChangedSymbol("save", "a.kt", 1, indexId = "i-save"), ChangedSymbol("load", "b.kt", 2))

    /**
     * The references lambda ignores its id and returns two sites and one callee; only save has an
     * id, so these are save's references. testsOf gives SaveTest to save alone.
     */
    private fun forecast(budget: Int) = ImpactForecast(
        referencesByIndexId = {
            ReferencesResponse(
                sites = listOf(
                    ReferencesResponse.Site("flush", "f.kt", 10, code = " save() ", inLoop = true, confidence = "exact"),
                    ReferencesResponse.Site("sync", "g.kt", 5, confidence = "name"),
                ),
                callees = listOf(ReferencesResponse.Callee("write", "w.kt", 3)),
            )
        },
        testsOf = { if (it.label == "save") listOf("SaveTest") else emptyList() },
        budget = budget,
    ).forecast(changed)

    @Test
    fun `changed symbols come first and the references cut by the budget are summarised`() {
        val forecast = forecast(budget = 3)

        // A budget of 3 fits both changed symbols plus the first caller, flush.
        assertEquals(setOf("changed:save", "changed:load", "caller:flush@f.kt:10"), forecast.ids())
        // Cut references keep their order: the remaining caller, then the test, then the callee.
        assertEquals(listOf("caller:sync@g.kt:5", "test:SaveTest", "callee:write"), forecast.leftOut.map { it.id })
        // The code " save() " is shown trimmed, and inLoop adds ", in a loop".
        assertEquals(
            """
            - changed:save: save (a.kt line 1)
            - changed:load: load (b.kt line 2), not in the index, so its callers are unknown; search for its name
            - caller:flush@f.kt:10: flush calls save at f.kt:10: `save()`, in a loop
            Left out 3: 1 caller, 1 test and 1 callee of save. Read any of them with find_references on the changed symbol, or by opening the file.
            Boundaries (HTTP, database, queue) are not derived: find them in the code you read.
            """.trimIndent(),
            forecast.text(),
        )
    }

    @Test
    fun `a budget smaller than the changed symbols cuts them too and counts them apart`() {
        // A budget of 1 fits save alone, so load is cut as well.
        val forecast = forecast(budget = 1)

        assertEquals(setOf("changed:save"), forecast.ids())
        // Five are cut: one changed symbol, two callers, one test and one callee.
        assertEquals(5, forecast.leftOut.size)
        // The summary counts cut changed symbols first, then a semicolon before the references of
        // save.
        assertEquals(
            "Left out 5: 1 changed symbol; 2 callers, 1 test and 1 callee of save.",
            forecast.text().lines()[1].substringBefore(" Read any"),
        )
    }
}
