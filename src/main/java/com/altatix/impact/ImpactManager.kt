/*
 * Gives a whole range's file diffs from the local repository, read on the IO dispatcher.
 */
package com.altatix.impact

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.GitDiffs
import java.nio.file.Path

/** Reads what a range changes in the local repository [repo]. */
class ImpactManager(private val repo: Path) {
    /**
     * With no paths every changed file is read. A git failure throws GitDiffs' IOException.
     */
    suspend fun rangeImpact(base: String, head: String): RangeImpact =
        withContext(Dispatchers.IO) { RangeImpact(GitDiffs.read(repo, base, head)) }
}
