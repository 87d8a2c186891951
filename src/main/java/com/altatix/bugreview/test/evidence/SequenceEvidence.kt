package com.altatix.bugreview.test.evidence

/**
 * Builds a sequence diagram from the calls recorded in a run.
 *
 * [build] draws a diagram of what was recorded in the run, and only from that:
 * one [Call] in, one [Message] out. Nothing is added to the record, and where
 * the record has nothing the diagram has nothing.
 */
internal object SequenceEvidence {

  /** A value seen on a given line of a call. */
  data class Value(
      val line: Int,
      val name: String,
      val value: String,
  )

  /**
   * One call the run made.
   *
   * Calls are drawn in the order of [at].
   */
  data class Call(
      val caller: String,
      val callee: String,
      val name: String,
      val file: String,
      val line: Int,
      val at: Long,
      val values: List<Value> = emptyList(),
  )

  /** A server exchange: its method, path and response status. */
  data class Exchange(
      val method: String,
      val path: String,
      val status: Int,
  )

  /** What to draw: the recorded calls, not the ones declared on the class. */
  fun build(
      calls: List<Call>,
      recordedBy: String,
      spans: Map<String, Set<Int?>>,
      notDrawn: Int,
  ): Sequence {
    val why = "Seen in the run, recorded by $recordedBy"
    /**
     * sortedBy is stable, so calls with the same at keep the order they were given in. An empty
     * list gives a diagram with no messages.
     */
    val messages = calls
        .sortedBy { it.at }
        .map {
          // A file missing from spans leaves the call unchanged rather than failing.
          Message(
              from = it.caller,
              to = it.callee,
              label = it.name,
              seen = true,
              // Changed only when the call's line is among the given lines of its file.
              changed = spans[it.file]?.contains(it.line) ?: false,
              file = it.file,
              line = it.line,
              at = it.at,
              values = it.values,
          )
        }
    /**
     * seen is always true here, because every message comes from a recorded call.
     */
    return Sequence(
        seen = true,
        recorder = recordedBy,
        label = why,
        messages = messages,
        // Not drawn, but not forgotten either: the caller can say so instead of
        // reading the picture as the whole run (see Sequence.notDrawn).
        notDrawn = notDrawn,
    )
  }

  /**
   * One arrow of the diagram. build always fills file, line and at, so these are null only when
   * left at their defaults.
   */
  data class Message(
      val from: String,
      val to: String,
      val label: String,
      val seen: Boolean,
      val changed: Boolean = false,
      val file: String? = null,
      val line: Int? = null,
      /** When the recorder saw this call. */
      val at: Long? = null,
      val values: List<Value> = emptyList(),
  )

  data class Sequence(
      val seen: Boolean,
      val recorder: String?,
      val label: String,
      val messages: List<Message>,
      /** What the run called that was not drawn. */
      val notDrawn: Int = 0,
  )
}
