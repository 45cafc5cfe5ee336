package com.zenvolix.maiyue.tools

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.loadsir.ListEmptyCallback
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.scwang.smart.refresh.layout.api.RefreshLayout
import rxhttp.toParser

/**
 * Loads the first page (pageNum 1, pageSize rows) of the list at url into the adapter. While an
 * empty list loads, the loading page shows; afterwards the list, the empty page or, when the
 * request fails, the error page shows. The pull-to-refresh spinner is stopped either way.
 */
inline fun <reified T> LifecycleOwner.refresh(
    params: Map<String, Any?>,
    pageSize: Int,
    url: String,
    isEncode: Boolean,
    adapter: ListAdapter<T>,
    loadService: LoadService<*>? = null,
    refreshLayout: RefreshLayout? = null,
) {
    if (adapter.itemCount == 0) loadService?.showCallback(ListLoadingCallback::class.java)
    rxLifeScope.launch({
        val list = getRequest(url, params + mapOf("pageNum" to 1, "pageSize" to pageSize), isEncode)
            .toParser(object : ResultBodyArrayParser<T>() {}).await()
        adapter.setData(list)
        if (list.isEmpty()) loadService?.showCallback(ListEmptyCallback::class.java) else loadService?.showSuccess()
    }, {
        if (adapter.itemCount == 0) loadService?.showCallback(ListErrorCallback::class.java)
        showErrorToast(it.message)
    }, null, {
        refreshLayout?.finishRefresh()
    })
}
