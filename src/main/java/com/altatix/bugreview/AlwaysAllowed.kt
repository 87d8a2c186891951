package com.altatix.bugreview

/** Default check that always passes. */
internal val AlwaysAllowed: suspend (String, String) -> Boolean = { _, _ -> true }
