package com.altatix.bugreview.test.evidence

/**
 * One recording and the launches captured under it. [launches] is a list, not one run,
 * because a recording can hold more than one launch.
 */
internal data class ArmedRun(
    val recording: String,
    val launches: List<Launch>,
) {
    /** One app launch captured under [ArmedRun.recording]. */
    data class Launch(val title: String, val prefix: String)
}
