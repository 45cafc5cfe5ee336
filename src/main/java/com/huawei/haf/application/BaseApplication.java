/*
 * Publishes the process's Application through a static field set in onCreate, so code without a
 * Context can reach one. It also reads the app's version name from the package manager. Before
 * onCreate runs, getContext returns null and getAppVersionName returns an empty string.
 */
package com.huawei.haf.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用基类，保存进程的Application供工具类使用
 */
public class BaseApplication extends Application {
    private static Application sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static Context getContext() {
        return sApplication;
    }

    /**
     * 应用版本名，取不到时为空串
     */
    public static String getAppVersionName() {
        if (sApplication == null) {
            return "";
        }
        try {
            String name = sApplication.getPackageManager()
                    .getPackageInfo(sApplication.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
