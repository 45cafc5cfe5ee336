/*
 * Passes a tap on a device row's content to the adapter's onContentClickBlock with the holder
 * itself and its bindingAdapterPosition, read when the click happens.
 */
package com.zenvolix.maiyue.module.connect

import android.view.View
import com.jstudio.jkit.adapter.BaseRecyclerAdapter

class ConnectedDeviceContentClickListener(private val adapter: MyDeviceActivity.ConnectedDeviceAdapter, private val holder: BaseRecyclerAdapter.Holder): View.OnClickListener {
    override fun onClick(v: View?) {
        // Skipped when onContentClickBlock is null.
        adapter.onContentClickBlock?.invoke(
            holder,
            holder.bindingAdapterPosition
        )
    }
}
