/*
 * Hides the fragment's progress dialog that showLoadingDialog opened.
 */
package com.zenvolix.maiyue.module.home.main

fun HomeXtFragment.dismissLoadingDialog() {
    dismissProgressDialog()
}
