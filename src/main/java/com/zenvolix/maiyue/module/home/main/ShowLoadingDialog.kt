/*
 * Shows the fragment's progress dialog with the loading string.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.R

fun HomeXtFragment.showLoadingDialog() {
    showProgressDialog(R.string.loading)
}
