// Stand-in for the review server, which reviews code with its own models and cannot be had here.
// It reviews nothing: it answers from a JSON data file of submissions, each with its parts.
package stubs

import com.altatix.client.Json
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import tools.jackson.databind.JsonNode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Path

class ReviewServer(data: Path, port: Int = 0) {
    private val submissions = Json.mapper.readTree(data.toFile()).path("submissions").toList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/submissions") { exchange -> exchange.use { answer(it) } }
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        if (exchange.requestMethod == "POST" && parts.size == 1) {
            val body = Json.mapper.readTree(exchange.requestBody)
            val entry = submissions.firstOrNull {
                it.path("base").asString() == body.path("base").asString() &&
                    it.path("head").asString() == body.path("head").asString()
            } ?: return send(exchange, 404, null)
            return send(exchange, 200, mapOf("id" to entry.path("id").asString(), "pollToken" to entry.path("pollToken").asString()))
        }
        if (exchange.requestMethod != "GET" || parts.size != 3) return send(exchange, 404, null)
        val entry = submissions.firstOrNull { it.path("id").asString() == parts[1] } ?: return send(exchange, 404, null)
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
        val part = when (parts[2]) {
            "sneak" -> entry.path("sneak").get(query["variant"] ?: "")
            "draft", "requirements", "inputs", "result" -> {
                if (query["pollToken"] != entry.path("pollToken").asString()) return send(exchange, 403, null)
                entry.get(parts[2])
            }
            else -> null
        }
        send(exchange, if (part == null) 404 else 200, part)
    }

    private fun send(exchange: HttpExchange, status: Int, body: Any?) {
        val bytes = body?.let { Json.mapper.writeValueAsBytes(it) } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** Starts the stand-in on the data file `args[0]` and the port `args[1]` (0 picks a free one). */
fun main(args: Array<String>) {
    val server = ReviewServer(Path.of(args[0]), args.getOrNull(1)?.toInt() ?: 0)
    server.start()
    println("review server stand-in at ${server.url}")
}
