/*
 * A run diagnostic: a severity string and a message.
 */
package com.altatix.client.response

data class RunDiagnosticResponse(val severity: String = "", val message: String = "")
