// Stand-in for RxHttp's generated request class (rxhttp is not served by a registry): builds an OkHttp request from
// its method, path and parameters, runs it on the served OkHttp client and honours the cache mode.
package rxhttp.wrapper.param

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import rxhttp.HttpStatusCodeException
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** One request: GET and DELETE send their parameters in the query, POST as a JSON body. */
class RxHttp private constructor(val method: String, val url: String) {

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmStatic fun get(url: String) = RxHttp("GET", url)
        @JvmStatic fun delete(url: String) = RxHttp("DELETE", url)
        @JvmStatic fun postJson(url: String) = RxHttp("POST", url)
    }

    private val params = LinkedHashMap<String, Any?>()
    private val encodedKeys = HashSet<String>()
    private val headers = Headers.Builder()
    private val timeouts = LongArray(3)
    var isAssemblyEnabled = true
        private set
    var cacheMode = CacheMode.ONLY_NETWORK
        private set

    fun add(key: String, value: Any?) = apply { params[key] = value; encodedKeys -= key }
    /** Adds a query value that is already percent-encoded. */
    fun addEncoded(key: String, value: Any?) = apply { params[key] = value; encodedKeys += key }
    fun addAll(map: Map<String, Any?>) = apply { map.forEach { (k, v) -> add(k, v) } }
    fun addHeader(key: String, value: String) = apply { headers.add(key, value) }
    fun setAssemblyEnabled(enabled: Boolean) = apply { isAssemblyEnabled = enabled }
    fun setCacheMode(mode: CacheMode) = apply { cacheMode = mode }
    fun connectTimeout(millis: Long) = apply { timeouts[0] = millis }
    fun readTimeout(millis: Long) = apply { timeouts[1] = millis }
    fun writeTimeout(millis: Long) = apply { timeouts[2] = millis }

    private fun buildRequest(): Request {
        val full = if (url.startsWith("http")) url
        else RxHttpPlugins.domain.trimEnd('/') + "/" + url.trimStart('/')
        val builder = Request.Builder().headers(headers.build())
        if (method == "POST") {
            return builder.url(full).post(Gson().toJson(params).toRequestBody(JSON)).build()
        }
        val httpUrl = full.toHttpUrl().newBuilder()
        params.forEach { (k, v) ->
            if (v == null) return@forEach
            if (k in encodedKeys) httpUrl.addEncodedQueryParameter(k, v.toString())
            else httpUrl.addQueryParameter(k, v.toString())
        }
        return builder.url(httpUrl.build()).method(method, null).build()
    }

    /** Runs the request under its cache mode and hands the response to [parser]. */
    suspend fun <T> execute(parser: Parser<T>): T {
        if (isAssemblyEnabled) RxHttpPlugins.onParamAssembly?.invoke(this)
        val request = buildRequest()
        val key = request.method + " " + request.url + " " + (if (method == "POST") Gson().toJson(params) else "")
        val cached = { RxHttpPlugins.readCache(key)?.let { toResponse(request, it) } }
        val response = when (cacheMode) {
            CacheMode.ONLY_NETWORK -> network(request, null)
            CacheMode.ONLY_CACHE -> cached() ?: throw IOException("No cached response for ${request.url}")
            CacheMode.READ_CACHE_FAILED_REQUEST_NETWORK -> cached() ?: network(request, key)
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE -> try {
                network(request, key)
            } catch (e: IOException) {
                cached() ?: throw e
            }
        }
        return withContext(Dispatchers.IO) { response.use { parser.onParse(it) } }
    }

    /**
     * A response served from the cache, or one that was just written to it, is rebuilt here as a
     * plain 200 "OK" with only the body text and a JSON content type, so the parser never sees the
     * server's headers or real status line. RxHttp's own cache keeps the stored response's
     * headers.
     */
    private fun toResponse(request: Request, body: String) = Response.Builder().request(request)
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(body.toResponseBody(JSON)).build()

    private suspend fun network(request: Request, cacheKey: String?): Response {
        var client = RxHttpPlugins.getOkHttpClient()
        if (timeouts.any { it > 0 }) client = client.newBuilder().apply {
            if (timeouts[0] > 0) connectTimeout(timeouts[0], TimeUnit.MILLISECONDS)
            if (timeouts[1] > 0) readTimeout(timeouts[1], TimeUnit.MILLISECONDS)
            if (timeouts[2] > 0) writeTimeout(timeouts[2], TimeUnit.MILLISECONDS)
        }.build()
        val response = suspendCancellableCoroutine<Response> { cont ->
            val call = client.newCall(request)
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
                override fun onResponse(call: Call, response: Response) = cont.resume(response)
            })
        }
        if (!response.isSuccessful) {
            response.close()
            throw HttpStatusCodeException(response.code, "${response.code} ${response.message}")
        }
        if (cacheKey == null) return response
        val text = withContext(Dispatchers.IO) { response.use { it.body!!.string() } }
        RxHttpPlugins.writeCache(cacheKey, text)
        return toResponse(request, text)
    }
}
