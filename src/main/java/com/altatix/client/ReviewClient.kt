/*
 * Talks to the review server over HTTP. One POST creates a submission for a range, and GETs under
 * /submissions/{id} fetch its sneak, draft, requirements, inputs and result. Every call goes
 * through send, which joins the base URL, path and query, awaits the asynchronous response without
 * blocking a thread, rejects non-2xx statuses and maps the body into the requested type.
 */
package com.altatix.client

import com.altatix.bugreview.DefaultBugReview
import com.altatix.client.response.MutationInputsResponse
import com.altatix.client.response.ReviewDraftResponse
import com.altatix.client.response.ReviewRequirementsResponse
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SubmissionResponse
import kotlinx.coroutines.future.await
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * The review server's HTTP client. A status other than 2xx throws an [IOException] naming the
 * status and the path.
 */
class ReviewClient(private val baseUrl: String) {
    /**
     * One HttpClient is shared by every call of this instance.
     */
    private val http = HttpClient.newHttpClient()

    suspend fun submit(base: String, head: String): SubmissionResponse {
        // The body is a JSON object with "base" and "head" string fields.
        val body = Json.mapper.writeValueAsString(mapOf("base" to base, "head" to head))
        val request = HttpRequest.newBuilder()
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body))
        // The submission POST carries no query string.
        return send("/submissions", "", request, SubmissionResponse::class.java)
    }

    /**
     * The sneak is selected by variant, not by poll token.
     */
    suspend fun sneak(submissionId: String, variant: String): SneakResponse =
        get("/submissions/$submissionId/sneak", "variant", variant, SneakResponse::class.java)

    suspend fun draft(submissionId: String, pollToken: String): ReviewDraftResponse =
        get("/submissions/$submissionId/draft", "pollToken", pollToken, ReviewDraftResponse::class.java)

    suspend fun requirements(submissionId: String, pollToken: String): ReviewRequirementsResponse =
        get("/submissions/$submissionId/requirements", "pollToken", pollToken, ReviewRequirementsResponse::class.java)

    suspend fun inputs(submissionId: String, pollToken: String): MutationInputsResponse =
        get("/submissions/$submissionId/inputs", "pollToken", pollToken, MutationInputsResponse::class.java)

    suspend fun result(submissionId: String, pollToken: String): DefaultBugReview.ReviewResultResponse =
        get("/submissions/$submissionId/result", "pollToken", pollToken, DefaultBugReview.ReviewResultResponse::class.java)

    /**
     * Only the value is URL-encoded, so a token with '&', '+' or '=' stays one parameter value: "a
     * b" is sent as "a+b". The name is used as given.
     */
    private suspend fun <T> get(path: String, name: String, value: String, type: Class<T>): T =
        send(path, "?$name=${URLEncoder.encode(value, Charsets.UTF_8)}", HttpRequest.newBuilder().GET(), type)

    private suspend fun <T> send(path: String, query: String, request: HttpRequest.Builder, type: Class<T>): T {
        // baseUrl is prefixed verbatim, so it must hold the scheme and host; URI.create throws on
        // malformed syntax.
        val response = http.sendAsync(request.uri(URI.create("$baseUrl$path$query")).build(), HttpResponse.BodyHandlers.ofString()).await()
        // The message names the path but not the query, so the poll token never appears in it,
        // e.g. "review server answered 403 for /submissions/s1/requirements".
        if (response.statusCode() !in 200..299) throw IOException("review server answered ${response.statusCode()} for $path")
        // The response body is mapped with the shared mapper into the requested class.
        return Json.mapper.readValue(response.body(), type)
    }
}
