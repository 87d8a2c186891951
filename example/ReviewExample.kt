/*
 * Runs one range through the review: prints the detailed canvas and the current run, then the
 * server's finished result for the range's submission.
 */
package example

import com.altatix.bugreview.DefaultBugReview
import com.altatix.bugreview.awaitResult
import com.altatix.client.ReviewClient
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

/** Reviews the range `args[2]..args[3]` of the repository `args[1]` with the review server at `args[0]`. */
fun main(args: Array<String>) = runBlocking {
    // Fewer than four arguments throws here, and any extra ones are ignored.
    val (url, repo, base, head) = args
    val review = DefaultBugReview(ReviewClient(url), Path.of(repo))
    val result = review.review(base, head, detailed = true)
    println(result.canvas)
    println(result.current)
    // review has already submitted this range, so this returns the cached submission and posts
    // nothing new.
    val submission = review.submit(base, head)
    println(review.awaitResult(submission.id, submission.pollToken))
}
