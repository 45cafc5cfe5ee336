package com.zenvolix.maiyue.network

import com.zenvolix.maiyue.R
import com.huawei.haf.application.BaseApplication
import com.google.gson.JsonParseException
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.HttpStatusCodeException
import rxhttp.IAwait
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.param.RxHttp
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/*
 * Request builders. Paths are relative to the base URL (HttpKit). GET and DELETE send their
 * parameters in the query, POST as a JSON body. isEncode percent-encodes query values (false: they
 * are sent as given, already encoded). isSolo sends the request alone, without the common headers
 * the assembly adds. A cache mode other than ONLY_NETWORK, or enableCache, keeps the reply for
 * later reads; needToken sends the signed-in user's id as the "uid" header.
 */

private fun RxHttp.fill(paramMap: Map<String, Any?>, isEncode: Boolean, isSolo: Boolean, cacheMode: CacheMode) = apply {
    paramMap.forEach { (k, v) -> if (isEncode) add(k, v) else addEncoded(k, v) }
    setAssemblyEnabled(!isSolo)
    setCacheMode(cacheMode)
}

fun getRequest(
        url: String,
        paramMap: Map<String, Any?> = emptyMap(),
        isEncode: Boolean = true,
        isSolo: Boolean = false,
        cacheMode: CacheMode = CacheMode.ONLY_NETWORK,
        enableCache: Boolean = false,
        needToken: Boolean = false
): RxHttp {
    val mode = if (enableCache && cacheMode == CacheMode.ONLY_NETWORK) CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE else cacheMode
    return RxHttp.get(url).fill(paramMap, isEncode, isSolo, mode).apply {
        if (needToken) UserConfigMMKV.user?.uid?.let { addHeader("uid", it) }
    }
}

fun postRequest(
        url: String,
        paramMap: Map<String, Any?> = emptyMap(),
        isEncode: Boolean = true,
        isSolo: Boolean = false,
        cacheMode: CacheMode = CacheMode.ONLY_NETWORK
): RxHttp = RxHttp.postJson(url).fill(paramMap, isEncode, isSolo, cacheMode)

/** enableEncrypt: the values are percent-encoded into the query (false: sent as given). */
fun deleteRequest(url: String, paramMap: Map<String, Any?> = emptyMap(), enableEncrypt: Boolean = true): RxHttp =
        RxHttp.delete(url).fill(paramMap, enableEncrypt, false, CacheMode.ONLY_NETWORK)

/** Reads the cached reply alone and never touches the network. */
fun getCacheOnly(url: String, paramMap: Map<String, Any?> = emptyMap()) = getRequest(url, paramMap, cacheMode = CacheMode.ONLY_CACHE)

inline fun <reified T> RxHttp.toResultData(): IAwait<T> = toParser(object : ResultBodyDataParser<T>() {})
inline fun <reified T> RxHttp.toResultArray(): IAwait<MutableList<T>> = toParser(object : ResultBodyArrayParser<T>() {})
inline fun <reified T> RxHttp.toResultBody(): IAwait<ResultBodyData<T>> = toParser(object : ResultBodyParser<T>() {})

suspend inline fun <reified T> RxHttp.getList(): List<T> = toResultArray<T>().await()
inline fun <reified T> RxHttp.getListAsync(scope: CoroutineScope): Deferred<MutableList<T>> = toResultArray<T>().async(scope)

suspend inline fun <reified T> getData(
        url: String, paramMap: Map<String, Any?>, isEncode: Boolean = true, isSolo: Boolean = false,
        cacheMode: CacheMode = CacheMode.ONLY_NETWORK
): T = getRequest(url, paramMap, isEncode, isSolo, cacheMode).toResultData<T>().await()

suspend inline fun <reified T> getList(url: String, paramMap: Map<String, Any?>): List<T> =
        getRequest(url, paramMap).toResultArray<T>().await()

inline fun <reified T> getDataAsync(
        url: String, paramMap: Map<String, Any?>, isEncode: Boolean = true, isSolo: Boolean = false,
        cacheMode: CacheMode = CacheMode.ONLY_NETWORK
): IAwait<T> = getRequest(url, paramMap, isEncode, isSolo, cacheMode).toResultData()

inline fun <reified T> getListAsync(
        url: String, paramMap: Map<String, Any?>, isEncode: Boolean = true, isSolo: Boolean = false,
        cacheMode: CacheMode = CacheMode.ONLY_NETWORK
): IAwait<MutableList<T>> = getRequest(url, paramMap, isEncode, isSolo, cacheMode).toResultArray()

suspend inline fun <reified T> postForResult(
        url: String, paramMap: Map<String, Any?>, isEncode: Boolean = true, isSolo: Boolean = false,
        cacheMode: CacheMode = CacheMode.ONLY_NETWORK
): ResultBodyData<T> = postRequest(url, paramMap, isEncode, isSolo, cacheMode).toResultBody<T>().await()

suspend inline fun <reified T> postForData(url: String, paramMap: Map<String, Any?>): T =
        postRequest(url, paramMap).toResultData<T>().await()

/** A message for the user: the server's own for a refused request, else what went wrong. */
fun Throwable.getErrorMsg(): String {
    val context = BaseApplication.getContext()
    return when (this) {
        is ApiException -> message ?: context.getString(R.string.base_request_failed)
        is UnknownHostException, is ConnectException -> context.getString(R.string.base_network_unavailable)
        is SocketTimeoutException -> context.getString(R.string.base_network_timeout)
        is HttpStatusCodeException -> context.getString(R.string.base_server_error, statusCode)
        is JsonParseException, is IllegalStateException -> context.getString(R.string.base_data_error)
        else -> message ?: context.getString(R.string.base_request_failed)
    }
}
