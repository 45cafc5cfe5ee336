package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this machine (127.0.0.1,
 * a free port) with its own in-memory [Store]. It answers the endpoints the app's jobs call, computing each answer
 * from the data it was given; membership, payment and unlocking answer 'not a member / unpaid' unless a test sets them.
 * Every answer is the envelope the app's network layer reads: {"code": 200, "msg": "...", "data": ...}.
 */
class BackendServer(val store: Store = Store()) {
    /** One request: its method, path, the path's {placeholders}, and the query and JSON/form body merged. */
    class Call(val method: String, val path: String, val vars: Map<String, String>, val params: Map<String, Any?>) {
        fun str(key: String): String? = (vars[key] ?: params[key])?.let { if (it is Double && it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
        fun req(key: String): String = str(key)?.takeIf { it.isNotEmpty() } ?: throw ApiError("$key is required")
        fun int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
        fun long(key: String): Long? = str(key)?.toDoubleOrNull()?.toLong()
        fun double(key: String): Double? = str(key)?.toDoubleOrNull()
        @Suppress("UNCHECKED_CAST")
        fun list(key: String): List<Any?> = params[key] as? List<Any?> ?: emptyList()
    }

    /** A plain web page (or other [type]) a route answers instead of the JSON envelope (the app's h5 pages). */
    class Page(val html: String, val type: String = "text/html")

    /** A refused request: answered with a non-success code and this message. */
    class ApiError(message: String, val code: Int = ERROR) : RuntimeException(message)

    private class Route(val method: String, val pattern: List<String>, val handler: (Call) -> Any?)

    private val routes = ArrayList<Route>()
    private val gson = Gson()

    /** The base URL the server listens on once started (for addresses it hands out, such as its own pages). */
    var baseUrl = ""
        private set

    /** Every request served, as "METHOD path", oldest first. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        Endpoints.install(this)
    }

    /** Registers a handler; a path segment written {name} matches any value and is read with Call.str(name). */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Route(method, segments(path), handler)
    }

    /** Starts listening on 127.0.0.1 (port 0: a free one) and returns the base URL the app is to use. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
        http.executor = java.util.concurrent.Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.start()
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    private fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        requests += "$method $path"
        val params = LinkedHashMap<String, Any?>()
        exchange.requestURI.rawQuery?.let { params += form(it) }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (body.isNotBlank()) {
            val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            if (type.contains("json") || body.trimStart().startsWith("{")) {
                @Suppress("UNCHECKED_CAST")
                params += gson.fromJson(JsonParser.parseString(body), Map::class.java) as Map<String, Any?>
            } else {
                params += form(body)
            }
        }
        val envelope = LinkedHashMap<String, Any?>()
        try {
            val parts = segments(path)
            val (route, vars) = routes.asSequence().filter { it.method == method }
                .mapNotNull { r -> match(r.pattern, parts)?.let { r to it } }.firstOrNull()
                ?: throw ApiError("no such endpoint: $method $path", NOT_FOUND)
            val data = synchronized(store) { route.handler(Call(method, path, vars, params)) }
            if (data is Page) return send(exchange, data.type, data.html.toByteArray())
            envelope["code"] = SUCCESS
            envelope["msg"] = "success"
            envelope["data"] = data
        } catch (e: ApiError) {
            envelope["code"] = e.code
            envelope["msg"] = e.message
        }
        send(exchange, "application/json", gson.toJson(envelope).toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        val k = if (i < 0) it else it.substring(0, i)
        URLDecoder.decode(k, "UTF-8") to (if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8"))
    }

    private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

    private fun match(pattern: List<String>, parts: List<String>): Map<String, String>? {
        if (pattern.size != parts.size) return null
        val vars = HashMap<String, String>()
        for (i in pattern.indices) {
            val p = pattern[i]
            if (p.startsWith("{") && p.endsWith("}")) vars[p.substring(1, p.length - 1)] = URLDecoder.decode(parts[i], "UTF-8")
            else if (p != parts[i]) return null
        }
        return vars
    }

    companion object {
        const val SUCCESS = 200
        const val ERROR = 500
        const val NOT_FOUND = 404
    }
}
