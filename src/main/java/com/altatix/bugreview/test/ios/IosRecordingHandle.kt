package com.altatix.bugreview.test.ios

import java.nio.file.Path

/**
 * Handle to an active simulator screen recording: the simulator [udid], the
 * target [outputMp4] file, the start time and the recording process [pid].
 */
data class IosRecordingHandle(
    val udid: String,
    val outputMp4: Path,
    val startedAt: Long,
    val pid: Long,
)
