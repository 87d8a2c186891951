package com.altatix.codereview.context

/** A symbol the change touches; [indexId] is null when the symbol is not in the index. */
data class ChangedSymbol(val label: String, val file: String, val startLine: Int, val indexId: String? = null)
