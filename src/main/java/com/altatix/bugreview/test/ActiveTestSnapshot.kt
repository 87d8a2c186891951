package com.altatix.bugreview.test

/** The state of the active test for a base/head pair. */
data class ActiveTestSnapshot(
    val base: String,
    val head: String,
    val state: String,
    val updatedAt: Long,
)
