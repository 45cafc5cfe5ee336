/*
 * Lists the sports the backend recommends for one family member and opens a sport's web page when
 * its row is tapped. The member's uid arrives in "arg1". doExtra sends it as familyUserId along
 * with the signed-in user's uid as mainUserId, and the parsed list fills the adapter. Rows show
 * only the name, and the click handler reads the row's duid back from the adapter to build the
 * detail address.
 */
package com.zenvolix.maiyue.module.home.health

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.SportLibraryItem
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The sports recommended to one member ("arg1" uid); a row opens the sport's page.
 */
class SportLibraryActivity : CommonActivity() {

    companion object {
        fun showContentByUid(context: Context, uid: String) =
            context.startActivity(Intent(context, SportLibraryActivity::class.java).putExtra("arg1", uid))

        /**
         * Starts with no collection, so rows appear only after doExtra calls setData.
         */
        class Adapter(context: Context) : ListAdapter<SportLibraryItem>(context, null) {
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SportLibraryItem) {
                holder.containerView.findViewById<TextView>(R.id.sportName).text = entity.name
            }

            override fun setViewLayout(type: Int) = R.layout.item_rv_sport_library
        }
    }

    private val adapter by lazy { Adapter(this) }

    override fun setViewLayout() = R.layout.activity_plain_list

    override fun initialize() {
        setAppBarTitle(getString(R.string.sport_library))
        findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    override fun bindEvent() {
        // A null duid is allowed, because pageUrl then leaves it out of the address.
        adapter.setOnItemClickBlock { _, position, _ -> ShowWebActivity.showSportDetail(this, adapter.getItem(position).duid) }
    }

    override fun doExtra() {
        rxLifeScope.launch {
            // tryAwait yields null instead of throwing when the request or parsing fails, so a
            // failure hands null to setData.
            adapter.setData(getRequest("/health/sports/recommend",
                hashMapOf("familyUserId" to intent.getStringExtra("arg1"), "mainUserId" to UserConfigMMKV.user?.uid))
                .toParser(object : ResultBodyArrayParser<SportLibraryItem>() {}).tryAwait())
        }
    }
}
