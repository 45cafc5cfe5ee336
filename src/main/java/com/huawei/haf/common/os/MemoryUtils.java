/*
 * Holds two Runnables for memory diagnostics. gcRunnable asks the runtime to collect garbage,
 * while dumpRunnable logs one system-wide memory line and then one per-process line with a PSS
 * breakdown, a thread count, values read by reflection and the app version.
 */
package com.huawei.haf.common.os;

import android.app.ActivityManager;
import android.os.Build;

import com.huawei.cloudmodule.utils.CloudUtils;
import com.huawei.haf.application.BaseApplication;
import com.huawei.haf.common.log.HafLog;
import com.huawei.haf.common.utils.CommonUtils;

/**
 * 内存监控工具
 */
public class MemoryUtils {
    private static final String TAG = "HAF_MemoryUtils";

    /**
     * 触发GC
     */
    public static final Runnable gcRunnable = new Runnable() {
        @Override
        public void run() {
            // The second gc request lets objects that stayed reachable only until their finalizers
            // ran be reclaimed; each gc call is only a hint to the runtime.
            System.gc();
            System.runFinalization();
            System.gc();
        }
    };

    /**
     * 内存快照, 采样入口
     */
    public static final Runnable dumpRunnable = new Runnable() {
        @Override
        public void run() {
            // When no ActivityManager is available the system section is skipped and an empty line
            // is still logged at info.
            final ActivityManager am = CommonUtils.getActivityManager();
            StringBuilder hint = new StringBuilder(0x80);

            //system总的内存状态
            if (am != null) {
                ActivityManager.MemoryInfo systemMemInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(systemMemInfo);
                // Shifting right by 20 turns bytes into megabytes, for example a totalMem of
                // 4294967296 logs as 4096M; getMemoryClass and getLargeMemoryClass already return
                // megabytes.
                hint.append("System totalMem=")
                        .append(systemMemInfo.totalMem >> 20).append("M, availMem=")
                        .append(systemMemInfo.availMem >> 20).append("M, threshold=")
                        .append(systemMemInfo.threshold >> 20).append("M and isLowMemory=")
                        .append(systemMemInfo.lowMemory).append(", heapgrowthlimit=")
                        .append(am.getMemoryClass()).append(", heapsize=")
                        .append(am.getLargeMemoryClass());
            }

            HafLog.info(TAG, hint.toString());

            // The same builder is cleared and reused for the process line, so the system text has
            // to be logged before this point.
            hint.delete(0, hint.length());

            //当前进程内存状态
            android.os.Debug.MemoryInfo mi = new android.os.Debug.MemoryInfo();
            android.os.Debug.getMemoryInfo(mi);

            // getMemoryStat exists from API 23; older releases fall back to calling the summary
            // getters by name through CloudUtils.
            if (Build.VERSION.SDK_INT >= 23) {
                //23之后，使用getMemoryStat获取各项内存明细
                String javaHeap = mi.getMemoryStat("summary.java-heap");
                String nativeHeap = mi.getMemoryStat("summary.native-heap");
                String codeHeap = mi.getMemoryStat("summary.code");
                String systemHeap = mi.getMemoryStat("summary.system");
                hint.append("total-pss=").append(mi.getTotalPss())
                        .append(", java-heap=").append(javaHeap)
                        .append(", native-heap=").append(nativeHeap)
                        .append(", code=").append(codeHeap)
                        .append(", system=").append(systemHeap);
            } else {
                //低于23各项明细都是私有函数，上来先反射获取各个值
                int javaHeap = CloudUtils.invokeIntMethod(mi, "getSummaryJavaHeap");
                int nativeHeap = CloudUtils.invokeIntMethod(mi, "getSummaryNativeHeap");
                int codeHeap = CloudUtils.invokeIntMethod(mi, "getSummaryCode");
                int systemHeap = CloudUtils.invokeIntMethod(mi, "getSummarySystem");
                hint.append("total-pss=").append(mi.getTotalPss())
                        .append(", java-heap=").append(javaHeap)
                        .append(", native-heap=").append(nativeHeap)
                        .append(", code=").append(codeHeap)
                        .append(", system=").append(systemHeap);
            }

            //线程数统计，取根线程组的活动线程数
            ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
            // Climbs from the current thread's group to the topmost one so activeCount spans every
            // group in the process; the count is an estimate since threads start and stop
            // meanwhile.
            while (rootGroup.getParent() != null) {
                rootGroup = rootGroup.getParent();
            }
            hint.append(", threads=").append(rootGroup.activeCount());

            //通过反射获取MemoryInfo的dex-mmap信息
            int otherPss = MemoryInfoUtils.getMemoryOtherInfo(mi, "getOtherPss", 10);
            int otherPrivate = MemoryInfoUtils.getMemoryOtherInfo(mi, "getOtherPrivate", 10);
            int otherSwappedPss = MemoryInfoUtils.getMemoryOtherInfo(mi, "getOtherSwappedOutPss", 10);
            int otherSwapped = MemoryInfoUtils.getMemoryOtherInfo(mi, "getOtherSwappedOut", 10);
            hint.append(", dex-mmap=(")
                    .append(otherPss).append(", ")
                    .append(otherPrivate).append(", ")
                    .append(otherSwappedPss).append(", ")
                    .append(otherSwapped).append(")");

            //打印版本信息
            hint.append(", ver=").append(BaseApplication.getAppVersionName());
            // Unlike the system line, this one is written through CloudUtils.logInfo rather than
            // HafLog.info.
            CloudUtils.logInfo(TAG, new Object[]{hint.toString()});
        }
    };
}
