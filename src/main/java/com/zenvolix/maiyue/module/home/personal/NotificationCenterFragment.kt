/*
 * Shows the notification center as a list of entrance rows and fills the system-notification row
 * with the latest message for the signed-in user. initialize binds the adapter to the shared data
 * list before bindEvent registers clicks, and doExtra then runs the first refreshContent.
 * refreshContent changes the entries of data in place and then asks the adapter to redraw them, so
 * the fragment and the adapter share the same entry objects. Child screens are opened with
 * startForResult, and an OK result arriving in onFragmentResult refreshes the list again.
 */
package com.zenvolix.maiyue.module.home.personal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.NotificationEntrance
import com.zenvolix.maiyue.entity.ReplyMessage
import com.zenvolix.maiyue.entity.SystemMessage
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import kotlinx.android.synthetic.main.fragment_notification_list.*
import kotlinx.android.synthetic.main.item_rv_main_notification.*
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait

class NotificationCenterFragment : CommonFragment() {

    /**
     * Holds a single entrance with id 1 for system notifications; refreshContent writes into
     * data[0], so this entry must stay first.
     */
    val data = arrayListOf(
        NotificationEntrance(
            1,
            R.string.system_notification,
            R.mipmap.ic_message_system,
            forString(R.string.no_content_yet)
        ),

        )
    /**
     * Passed to every child screen opened from this list; onFragmentResult refreshes on any OK
     * result without checking this code.
     */
    private val requestCode = 1000
    lateinit var adapter: Companion.NotificationTypeAdapter
    override fun setViewLayout(): Int = R.layout.fragment_notification_list

    override fun initialize() {
        setAppBarTitle(R.string.notification_center)
        adapter = Companion.NotificationTypeAdapter(supportActivity)
        notificationList.addPaddingItemDecoration()
        notificationList.adapter = adapter
        adapter.setData(data)

        // Pull-to-refresh and load-more are both off, so the list refreshes only on first display
        // and after an OK result from a child screen.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
    }

    override fun bindEvent() {
        collapseAppBarLeftButton.setOnClickListener {
            supportActivity.onBackPressed()
        }
        // Position 0 is the system entrance; any other position opens the comment notification
        // screen, though data currently holds only one row.
        adapter.setOnItemClickBlock { itemView, position, item ->
            if (position == 0) {
                startForResult(SystemNotificationFragment(), requestCode)
            } else
                startForResult(CommentNotificationFragment(), requestCode)
        }
    }

    override fun doExtra() {
        refreshContent()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            refreshContent()
    }

    private fun refreshContent() {
        // Without a signed-in user no request is made and the row keeps its previous text.
        val uid = UserConfigMMKV.user?.uid ?: return
        // The requests run one after another, because each async call is awaited at once; tryAwait
        // yields null when a request fails instead of throwing.
        rxLifeScope.launch {
            val message = getRequest(
                "/sys/message/app/user/last/message",
                paramMap = hashMapOf("uid" to uid),
                needToken = true
            ).toParser(object : ResultBodyDataParser<SystemMessage>() {}).async(this).tryAwait()
            val reply = getRequest(
                "/find/comment/reply/last/user",
                paramMap = hashMapOf("uid" to uid),
                needToken = true
            ).toParser(object : ResultBodyDataParser<ReplyMessage>() {}).async(this).tryAwait()
            // The unread count is fetched only when a reply was returned, and a failed count
            // request falls back to 0.
            if (reply != null) {
                reply.unReadNum = getRequest(
                    "/find/comment/reply/un/read/num",
                    paramMap = hashMapOf("uid" to uid),
                    needToken = true
                ).toParser(object : ResultBodyDataParser<Int>() {}).async(this).tryAwait() ?: 0
            }
            if (message != null) {
                // Example: a message titled Update with content New version shows as 「Update」New
                // version.
                data[0].content = "「${message.title}」${message.content}"
                data[0].time = message.createTime
                data[0].unReadNum = message.unReadNum
            } else {
                data[0].content = forString(R.string.no_content_yet)
                data[0].time = ""
                data[0].unReadNum = 0
            }
            // Redraws every row, because the entries were changed in place rather than replaced.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    companion object {
        class NotificationTypeAdapter(context: Context) : ListAdapter<NotificationEntrance>(context, null) {

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: NotificationEntrance) {
                holder.notificationTypeIcon.setImageResource(entity.icon)
                holder.notificationTypeName.setText(entity.name)
                // Null or empty content hides the preview line entirely rather than showing a
                // blank one.
                if (entity.content.isNullOrEmpty()) {
                    UIKit.gone(holder.notificationContent)
                } else {
                    UIKit.visible(holder.notificationContent)
                    holder.notificationContent.text = entity.content
                }
                holder.notificationTime.text = entity.time
                // The badge is shown only when the count is above zero: a count of 3 shows a
                // visible 3, while 0 hides the badge.
                holder.unreadDot.visibility = if (entity.unReadNum > 0) View.VISIBLE else View.GONE
                holder.unreadDot.text = entity.unReadNum.toString()
            }

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_main_notification
        }
    }

}
