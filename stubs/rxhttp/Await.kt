// Stand-in for RxHttp's coroutine API and plugin settings (rxhttp is not served by a registry).
package rxhttp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

/** A request bound to a parser; [await] runs it. */
interface IAwait<T> {
    suspend fun await(): T
}

/** Thrown for a response whose HTTP status is not 2xx. */
class HttpStatusCodeException(val statusCode: Int, message: String) : IOException(message)

fun <T> RxHttp.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = execute(parser)
}

/** Null when the request or its parsing fails. */
suspend fun <T> IAwait<T>.tryAwait(): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}

suspend fun <T> Deferred<T>.tryAwait(): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}

/**
 * Starts the request in [scope] at once, so several can run side by side. A failure stays in the
 * Deferred (for await or tryAwait) rather than cancelling [scope]; cancelling [scope] cancels it.
 */
fun <T> IAwait<T>.async(scope: CoroutineScope): Deferred<T> {
    val supervisor = SupervisorJob(scope.coroutineContext[Job])
    return scope.async(supervisor) { await() }.also { it.invokeOnCompletion { supervisor.complete() } }
}

/** The shared client, the default domain that relative paths join, the parameter assembly and the response cache. */
object RxHttpPlugins {
    private var client: OkHttpClient? = null
    private var cacheDir: File? = null
    private val memoryCache = ConcurrentHashMap<String, String>()
    var domain = ""
        private set
    var onParamAssembly: ((RxHttp) -> Unit)? = null
        private set

    fun init(client: OkHttpClient) = apply { this.client = client }
    fun setDefaultDomain(url: String) = apply { domain = url }
    fun setOnParamAssembly(block: ((RxHttp) -> Unit)?) = apply { onParamAssembly = block }
    /** Responses are kept as files in [dir]; without one they are kept in memory. */
    fun setCache(dir: File) = apply { dir.mkdirs(); cacheDir = dir }

    @Synchronized
    fun getOkHttpClient(): OkHttpClient = client ?: OkHttpClient().also { client = it }

    private fun file(key: String): File? = cacheDir?.let {
        File(it, BigInteger(1, MessageDigest.getInstance("MD5").digest(key.toByteArray())).toString(16))
    }

    fun readCache(key: String): String? {
        val f = file(key) ?: return memoryCache[key]
        return if (f.exists()) f.readText() else null
    }

    fun writeCache(key: String, body: String) {
        file(key)?.writeText(body) ?: memoryCache.put(key, body)
    }
}
