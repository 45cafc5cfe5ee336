/*
 * Error callback for module list refresh whose invoke leaves the throwable unused.
 */
package com.zenvolix.maiyue.module.home.main

object RefreshModuleListErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
    }
}
