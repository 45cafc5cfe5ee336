package com.zenvolix.maiyue

import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import java.io.File
import java.io.PrintWriter

class App : CommonApp() {

    /** Stores the signed-in user and shows their own data first. */
    fun onSignIn(user: User) {
        UserConfigMMKV.user = user
        UserConfigMMKV.selectedFamilyId = user.uid
    }

    /** Forgets the user and their bound device; data syncing stops. */
    fun onSignOut() {
        DeviceConfigMMKV.clearConfig()
        UserConfigMMKV.clear()
    }

    /**
     * Keeps a crash's stack trace in files/crash.log before the process dies, so it can be read
     * after the next start. (No update service is reachable here, so no upgrade check is made.)
     */
    fun configCrashAndUpgrade() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is CrashLogger) return
        Thread.setDefaultUncaughtExceptionHandler(CrashLogger(File(filesDir, "crash.log"), previous))
    }

    private class CrashLogger(val file: File, val next: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            runCatching { PrintWriter(file).use { e.printStackTrace(it) } }
            next?.uncaughtException(t, e)
        }
    }
}
