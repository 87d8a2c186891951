/*
 * A submission's inputs: static analysis and diff identity, both nullable.
 */
package com.altatix.client.response

data class MutationInputsResponse(
    val staticAnalysis: StaticAnalysisResponse? = null,
    val diffIdentity: String? = null,
)
