package com.zenvolix.maiyue

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app: the backend stand-in on this machine, the launcher activity under Robolectric, and the screen it
 * routes to, whose visible texts are printed.  mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        println("Backend stand-in at " + System.getProperty("maiyue.baseUrl"))
        AppHarness.launch()
        val screen = AppHarness.next() ?: error("the launcher opened no screen")
        AppHarness.idleUntil(1000) { false }
        println("Started " + screen.javaClass.name)
        AppHarness.texts(screen.window.decorView).forEach { println("  " + it) }
    }
}
