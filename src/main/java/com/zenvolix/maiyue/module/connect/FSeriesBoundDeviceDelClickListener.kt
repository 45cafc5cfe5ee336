/*
 * Passes a delete tap to the adapter's onDelClickBlock with the row's SwipeMenuLayout and a fixed
 * -1, not the holder's position.
 */
package com.zenvolix.maiyue.module.connect

import android.view.View
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.view.SwipeMenuLayout
import com.jstudio.jkit.adapter.BaseRecyclerAdapter

class FSeriesBoundDeviceDelClickListener(private val adapter: MyDeviceActivity.ConnectedDeviceAdapter, private val holder: BaseRecyclerAdapter.Holder): View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing runs if no block is set; the !! throws if the row view or its swipeMenuLayout is
        // absent.
        adapter.onDelClickBlock?.invoke(
            holder.containerView?.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout)!!,
            -1
        )
    }
}
