package com.zenvolix.maiyue.worker

import androidx.lifecycle.MutableLiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.entity.ProductType

/**
 * Starts and stops the background data sync. Only the Huawei series syncs through a worker; the
 * other series sync over their own connection. liveSyncState carries the worker's progress:
 * 2 while running, [SYNC_STATE_FINISH] when new data was uploaded, 3 when the run is over.
 */
object WorkerController {
    const val SYNC_STATE_FINISH = 4
    private const val SYNC_WORK = "data_syncing"
    private const val MIN_INTERVAL = 10 * 60 * 1000L

    val liveSyncState = MutableLiveData<Int>()
    /** When a sync last ran: the worker sets it once it starts, so a sync that gave up does not count. */
    internal var lastSyncTime = 0L

    private val workManager get() = WorkManager.getInstance(BaseApplication.getContext())

    /**
     * Syncs now unless a sync of the same kind is already running. With [hasTimeLimit], a sync
     * that ran less than ten minutes ago makes this call do nothing.
     */
    fun syncNow(productType: ProductType?, hasTimeLimit: Boolean) {
        if (productType != ProductType.HwSeries) return
        val now = System.currentTimeMillis()
        if (hasTimeLimit && now - lastSyncTime < MIN_INTERVAL) return
        workManager.enqueueUniqueWork(SYNC_WORK, ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<HwSeriesDataSyncingWorker>().build())
    }

    fun cancelAllDataSyncingWork() {
        workManager.cancelUniqueWork(SYNC_WORK)
        lastSyncTime = 0L
    }
}
