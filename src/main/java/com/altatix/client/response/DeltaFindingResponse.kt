/*
 * A compared finding: StaticFindingResponse's fields without side.
 */
package com.altatix.client.response

data class DeltaFindingResponse(
    val analyzer: String = "",
    val rule: String = "",
    val title: String = "",
    val file: String = "",
    val line: Int = 0,
    val severity: String = "",
    val message: String = "",
)
