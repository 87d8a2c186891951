package com.altatix.bugreview.test.ios

/**
 * What the iOS testing backend reports about this host.
 *
 * @property available `true` when the backend can be used.
 * @property reason Human-readable cause when [available] is `false`.
 * @property maestroInstalled Whether Maestro is installed.
 * @property simulators Simulators known to the backend.
 * @property flows Maestro flow file paths.
 */
data class IosEnvironment(
    val available: Boolean,
    val reason: String? = null,
    val maestroInstalled: Boolean = false,
    val simulators: List<IosSimulatorInfo> = emptyList(),
    val flows: List<String> = emptyList(),
)
