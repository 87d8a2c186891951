/*
 * Describes a run target: kind and label are required, and every other field defaults to null or
 * empty.
 */
package com.altatix.bugreview.test

data class RunTargetHint(
    val kind: String,
    val label: String,
    val url: String? = null,
    val device: String? = null,
    val osVersion: String? = null,
    val bundleId: String? = null,
    val flows: List<String> = emptyList(),
)
