package com.altatix.bugreview.requirement

/** A titled piece of source text. */
data class SourceText(val title: String, val text: String)
