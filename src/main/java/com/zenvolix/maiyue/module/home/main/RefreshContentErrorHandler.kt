/*
 * Error callback for content refresh whose invoke leaves the throwable unused.
 */
package com.zenvolix.maiyue.module.home.main

object RefreshContentErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
    }
}
