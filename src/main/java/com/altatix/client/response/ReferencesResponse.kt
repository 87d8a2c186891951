/*
 * What a references lookup returns for one symbol: the places that call it, as Site, and what it
 * calls, as Callee.
 */
package com.altatix.client.response

/** What the references lookup found for one symbol: the sites that call it and what it calls. */
data class ReferencesResponse(
    val sites: List<Site> = emptyList(),
    val callees: List<Callee> = emptyList(),
) {
    /**
     * One calling place: caller, location and code, with loop and conditional flags and a
     * confidence string such as "exact" or "name".
     */
    data class Site(
        val caller: String = "",
        val file: String = "",
        val line: Int = 0,
        val code: String = "",
        val result: String = "",
        val inLoop: Boolean = false,
        val conditional: Boolean = false,
        val confidence: String = "",
    )

    /**
     * A callee by label, file and line.
     */
    data class Callee(val label: String = "", val file: String = "", val line: Int = 0)
}
