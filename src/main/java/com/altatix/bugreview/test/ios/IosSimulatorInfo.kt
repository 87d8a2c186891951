package com.altatix.bugreview.test.ios

/**
 * Snapshot of one simulator. [appInstalled] is null when unknown.
 */
data class IosSimulatorInfo(
    val udid: String,
    val name: String,
    val osVersion: String? = null,
    val appInstalled: Boolean? = null,
)
