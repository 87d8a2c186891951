package com.altatix.bugreview

/** Wall-clock timestamps by default. */
internal val CurrentTimeMillis: () -> Long = System::currentTimeMillis
