// Stand-in for RxHttp's CacheMode (rxhttp is not served by a registry); the package keeps the library's spelling.
package rxhttp.wrapper.cahce

/** How a request uses the response cache of [rxhttp.RxHttpPlugins]. */
enum class CacheMode {
    ONLY_NETWORK,
    ONLY_CACHE,
    READ_CACHE_FAILED_REQUEST_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
