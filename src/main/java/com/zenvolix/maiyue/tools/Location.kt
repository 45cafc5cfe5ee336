package com.zenvolix.maiyue.tools

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.jstudio.jkit.ToastKit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** One location fix; its errorCode tells whether it succeeded. */
suspend fun getCurrentLocation(): AMapLocation = suspendCoroutine { cont ->
    val client = AMapLocationClient(appContext)
    client.setLocationListener {
        client.stopLocation()
        client.onDestroy()
        cont.resume(it)
    }
    client.startLocation()
}

/** The address around point within radius metres; null when none is found. */
suspend fun getAddressDesc(context: Context, point: LatLonPoint, radius: Float): RegeocodeResult? =
    withContext(Dispatchers.IO) {
        val query = RegeocodeQuery(point, radius, "autonavi")
        runCatching { GeocodeSearch(context).getFromLocation(query) }.getOrNull()?.let { RegeocodeResult(query, it) }
    }

/**
 * After a network watch is bound: when its SIM card is not activated yet, offers to activate it.
 */
suspend fun Fragment.checkBindDeviceActiveStatus(imei: String) {
    val status = WSeriesNetworkService.getCardActiveStatus(imei) ?: return
    if (status.status == 1 && status.data == "未激活") {
        newAlertDialog(R.string.activate_watch, positiveAction = {
            rxLifeScope.launch {
                WSeriesNetworkService.activateCard(imei)
                ToastKit.show(R.string.activating_sim_card)
            }
        }, positiveText = R.string.activate_now)
    }
}
