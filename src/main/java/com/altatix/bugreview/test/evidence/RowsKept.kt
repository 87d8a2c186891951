package com.altatix.bugreview.test.evidence

import kotlin.collections.ArrayDeque

/**
 * The `rows` reads that ran, keeping only the newest [capacity] of them.
 */
internal class RowsKept(private val capacity: Int = 200) {

    data class Read(
        val sql: String,
        val columns: List<String>,
        val rows: List<List<String>>,
        val count: Int,
        val atLeast: Boolean,
        val at: Long,
    )

    /**
     * Reads are kept in arrival order, so trimming drops the earliest added, not the smallest at.
     */
    private val reads = ArrayDeque<Read>()

    /** Adds [read], dropping the oldest reads beyond [capacity]. */
    @Synchronized
    fun add(read: Read) {
        reads.addLast(read)
        while (reads.size > capacity) reads.removeFirst()
    }

    /**
     * Filters into a new list under the lock, so callers can iterate it while add runs.
     */
    @Synchronized
    fun since(at: Long): List<Read> = reads.filter { it.at >= at }

    companion object
}
