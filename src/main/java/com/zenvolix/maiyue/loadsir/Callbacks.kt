package com.zenvolix.maiyue.loadsir

import com.jstudio.loadinglayout.Callback
import com.zenvolix.maiyue.R

/** A list is loading. */
class ListLoadingCallback : Callback() {
    override fun onCreateView() = R.layout.callback_list_loading
}

/** Loading failed; the layer is tapped to retry. */
class ListErrorCallback : Callback() {
    override fun onCreateView() = R.layout.callback_list_error
}

/** The list is empty; its action button is set by the screen. */
class ListEmptyCallback : Callback() {
    override fun onCreateView() = R.layout.callback_list_empty
}

/** No data yet, with an offer to take the evaluation. */
class NoDataAndEvaluationCallback : Callback() {
    override fun onCreateView() = R.layout.callback_no_data_evaluation
}
