/*
 * Runs DefaultBugReview against a real temporary git repository and a stub review server loaded
 * from a JSON file. It checks detailed and brief reviews, the await calls, a 403 on a wrong token,
 * and when range impact comes back null.
 */
package com.altatix.bugreview

import com.altatix.client.ReviewClient
import com.altatix.client.response.CanvasComment
import com.altatix.client.response.DeltaFindingResponse
import com.altatix.client.response.QaCaseResponse
import com.altatix.codereview.diff.Hunk
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.ReviewServer
import support.TestRepo
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

class DefaultBugReviewTest {
    /**
     * JUnit gives each test a fresh directory.
     */
    @TempDir
    lateinit var dir: Path
    private lateinit var repo: Path
    private lateinit var base: String
    private lateinit var head: String
    private lateinit var server: ReviewServer
    private val qaCase = QaCaseResponse("Q1", "Saves", "passed")

    @BeforeEach
    fun start() {
        // The repository is a subdirectory, which keeps review.json outside its working tree.
        repo = Files.createDirectory(dir.resolve("repo"))
        val git = TestRepo(repo)
        base = git.commit(mapOf("a.kt" to "one\ntwo\nthree\n", "b.kt" to "kept\n"))
        head = git.commit(mapOf("a.kt" to "one\nTWO\nthree\n", "c.kt" to "new\n"))
        val data = Files.writeString(
            dir.resolve("review.json"),
            """
            {"submissions": [{"id": "s1", "pollToken": "t1", "base": "$base", "head": "$head",
              "sneak": {"review": {"stories": [
                {"title": "Second line", "chapters": [{"file": "a.kt", "tests": ["ATest"]}]},
                {"title": "New file", "chapters": [{"file": "c.kt", "tags": [{"name": "io", "risk": true}]}]}]}},
              "draft": {"comments": [{"file": "a.kt", "line": 2, "text": "on the change"}, {"file": "a.kt", "line": 1, "text": "elsewhere"}],
                        "log": [{"kind": "test", "text": "mvn test", "at": 1}]},
              "requirements": {"state": "ready", "requirements": [{"id": "R1", "text": "Saves"}],
                               "runs": [{"id": "R1", "result": "passed", "detail": "", "at": 2}]},
              "inputs": {"diffIdentity": "d1", "staticAnalysis": {"findings": [
                {"side": "head", "analyzer": "lint", "rule": "r", "title": "t", "file": "a.kt", "line": 2, "severity": "warning", "message": "m"},
                {"side": "base", "analyzer": "lint", "rule": "old", "title": "t", "file": "a.kt", "line": 2, "severity": "warning", "message": "m"}]}},
              "result": {"comments": [{"file": "a.kt", "line": 2, "text": "done"}]}}]}
            """,
        )
        // Started before each test and stopped after it.
        server = ReviewServer(data).apply { start() }
    }

    @AfterEach
    fun stop() = server.stop()

    /**
     * The handler returns qaCase for any range, so it should reappear as the current run's QA
     * cases.
     */
    private fun review() = DefaultBugReview(ReviewClient(server.url), repo, config = DefaultBugReview.Config { _, _ -> listOf(qaCase) })

    @Test
    fun `a detailed review lays out the range and compares the current run`() = runBlocking {
        val result = review().review(base, head, detailed = true)

        // "New file" comes first because its risk tag outranks the other story's tests, although
        // the server lists it second.
        assertEquals(listOf("New file", "Second line"), result.canvas.stories.map { it.first.title })
        // Changes come from the chapter files a.kt and c.kt. The added file's header "@@ -0,0 +1
        // @@" gives Hunk(0,0,1,1).
        assertEquals(listOf("a.kt" to Hunk(2, 1, 2, 1), "c.kt" to Hunk(0, 0, 1, 1)), result.canvas.changes)
        assertEquals(mapOf(0 to listOf(CanvasComment("a.kt", 2, "on the change"))), result.canvas.comments.byChange)
        assertEquals(listOf(CanvasComment("a.kt", 1, "elsewhere")), result.canvas.comments.elsewhere)
        assertEquals("ready", result.canvas.requirements?.state)
        // Only the head-side finding appears, with side removed.
        assertEquals(listOf(DeltaFindingResponse("lint", "r", "t", "a.kt", 2, "warning", "m")), result.current.staticFindings)
        assertEquals(listOf(qaCase), result.current.qaCases)
        // Tests are the requirement runs from the stub, here R1.
        assertEquals(listOf("R1"), result.current.tests.map { it.id })
    }

    @Test
    fun `a review that is not detailed has no changes`() = runBlocking {
        val result = review().review(base, head, detailed = false)

        // A brief review lays out no hunks, so no comment can be placed on one.
        assertEquals(emptyList<Any>(), result.canvas.changes)
        // Every comment goes to elsewhere in draft order.
        assertEquals(listOf(CanvasComment("a.kt", 2, "on the change"), CanvasComment("a.kt", 1, "elsewhere")), result.canvas.comments.elsewhere)
    }

    @Test
    fun `a submission's parts come back through the await calls and a wrong poll token reaches the caller`() = runBlocking {
        val review = review()
        val submission = review.submit(base, head)

        // stories[1] is "New file", so the await call keeps the server's order and does no
        // ranking.
        assertEquals("New file", review.awaitSneak(submission.id, "review").stories[1].title)
        assertEquals("mvn test", review.awaitDraftResponse(submission.id, submission.pollToken).log.single().text)
        assertEquals("Saves", review.awaitRequirements(submission.id, submission.pollToken).requirements.single().text)
        assertEquals("done", review.awaitResult(submission.id, submission.pollToken).comments.single().text)
        // The stub answers 403 for an unknown token, and the IOException reaches the caller
        // unchanged.
        val error = assertThrows(IOException::class.java) { runBlocking { review.awaitRequirements(submission.id, "wrong") } }
        // The message holds the path but not the query.
        assertEquals("review server answered 403 for /submissions/s1/requirements", error.message)
    }

    @Test
    fun `range impact gives the range's file diffs, or null when disabled, without a manager or for an unknown ref`() = runBlocking {
        // !! holds because impact is enabled, the default manager exists, and both refs resolve.
        val impact = review().awaitRangeImpact(true, base, head)!!

        // b.kt is absent because the range does not change it.
        assertEquals(listOf("a.kt", "c.kt"), impact.fileDiffs.keys.toList())
        assertEquals(listOf("one", "two", "three"), impact.fileDiffs.getValue("a.kt").oldLines)
        assertEquals(listOf("new"), impact.fileDiffs.getValue("c.kt").newLines)
        // c.kt was added, so its base text is empty.
        assertEquals(emptyList<String>(), impact.fileDiffs.getValue("c.kt").oldLines)
        assertNull(review().awaitRangeImpact(false, base, head))
        assertNull(DefaultBugReview(ReviewClient(server.url), repo, impactManager = null).awaitRangeImpact(true, base, head))
        // An unknown ref gives null here instead of GitDiffs.read's IOException.
        assertNull(review().awaitRangeImpact(true, base, "no-such-ref"))
    }
}
