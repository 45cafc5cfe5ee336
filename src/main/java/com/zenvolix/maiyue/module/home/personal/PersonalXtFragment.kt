package com.zenvolix.maiyue.module.home.personal

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.common.SharePanelDialogFragment
import com.zenvolix.maiyue.entity.Entrance
import com.zenvolix.maiyue.entity.HealthKitAuthStatus
import com.zenvolix.maiyue.entity.VipInfoEntity
import com.zenvolix.maiyue.event.RefreshMembershipStatus
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import com.zenvolix.maiyue.module.h5.ShowRechargeActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.health.HealthDocumentActivity
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.module.relative.RelativesManagerActivity
import com.zenvolix.maiyue.module.report.HealthReportActivity
import com.zenvolix.maiyue.module.settings.SettingsActivity
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.newAlertDialog
import com.zenvolix.maiyue.tools.showErrorToast
import com.zenvolix.maiyue.tools.showIconToast
import com.jstudio.jkit.LogKit
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.isNullOrZero
import kotlinx.android.synthetic.main.fragment_xt_personal.*
import kotlinx.android.synthetic.main.item_rv_function_entrance.*
import org.greenrobot.eventbus.EventBus
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import java.util.Locale

class PersonalXtFragment : CommonFragment() {

    private lateinit var adapter: EntranceAdapter

    override fun setViewLayout(): Int = R.layout.fragment_xt_personal

    override fun initialize() {
        // In the preview version the VIP card and function entrances are hidden but still bound.
        if (SplashScreenActivity.isPreviewingVersion()) {
            //隐藏vip卡片和功能入口
            UIKit.gone(functionLayout)
            UIKit.gone(vipLayout)
        }
        adapter = EntranceAdapter(supportActivity, initEntrance())
        entranceList.adapter = adapter

        (supportActivity as? HomeXtActivity)?.liveMyVipInfo?.observe(this) {
            // No VIP info shows the inactive badge. Any vipState other than 1 is treated as not
            // active.
            if (it == null) {
                vipIcon.setImageResource(R.mipmap.ic_vip_badge_inactive)
            } else if (it.vipState == 1) {
                //显示vip
                vipIcon.setImageResource(R.mipmap.ic_vip_icon)
            } else if (it.vipState == 2) {
                vipIcon.setImageResource(R.mipmap.ic_vip_badge_inactive)
            } else {
                vipIcon.setImageResource(R.mipmap.ic_vip_badge_inactive)
            }
            //过期时间
            val vipExpireTime = it?.effectiveDate?.let { time ->
                TimeKit.toPatternString(time, "yyyy.MM.dd")
            } ?: ""
            // Stays empty when there is no effectiveDate, so the edition line then ends with " :
            // ".
            val vipTypeExpireTime =
                if (vipExpireTime.isNotEmpty()) String.format(
                    Locale.getDefault(),
                    forString(R.string.expire_at),
                    vipExpireTime
                ) else ""
            //有效期
            when (it?.vipType) {
                1 -> {
                    vipExpiredDate.text =
                        "${forString(R.string.family_edition)} : $vipTypeExpireTime"
                }

                2 -> {
                    vipExpiredDate.text =
                        "${forString(R.string.majordomo_edition)} : $vipTypeExpireTime"
                }

                3 -> {
                    vipExpiredDate.text =
                        "${forString(R.string.expert_edition)} : $vipTypeExpireTime"
                }

                null -> {
                    vipExpiredDate.setText(R.string.sub_vip_to_health_right)
                }
            }

            //健康管家
            if (it != null && it.hasBindDoctor && !it.doctorName.isNullOrEmpty()) {
                ImageKit.loadOssUrl(ImageKit.with(this), it.realDoctorAvatar)
                    .error(R.mipmap.ic_def_doctor)
                    .placeholder(R.mipmap.ic_def_doctor)
                    .into(doctorAvatar)
                doctorName.text = it.doctorName
            } else {
                doctorAvatar.setImageResource(R.drawable.ic_doctor)
                doctorName.setText(R.string.bind_manager)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindEvent() {
        personalAvatar.setOnClickListener {
            startActivity(Intent(supportActivity, PersonalDetailActivity::class.java))
        }
        personalLayout.setOnClickListener {
            startActivity(Intent(supportActivity, PersonalDetailActivity::class.java))
        }
        knowMoreAboutVip.setOnClickListener {
            ShowRechargeActivity.showVipCenter(supportActivity)
        }
        healthReportLayout.setOnClickListener {
            // Without a logged-in user the click does nothing.
            UserConfigMMKV.user?.uid?.let { uid ->
                HealthReportActivity.loadReport(supportActivity, uid)
            }
        }
        microChatLayout.setOnClickListener {
            startActivity(Intent(supportActivity, MiniChatActivity::class.java))
        }
        familyHealthReport.setOnClickListener {
            //家庭健康
            ShowWebActivity.showFamilyHealth(supportActivity)
        }
        notificationCenter.setOnClickListener {
            startActivity(Intent(supportActivity, NotificationCenterActivity::class.java))
        }
        config.setOnClickListener {
            SettingsActivity.openDefaultSettings(supportActivity)
        }
        myDeviceLayout.setOnClickListener {
            startActivity(Intent(supportActivity, MyDeviceActivity::class.java))
        }
        myFamilyLayout.setOnClickListener {
            RelativesManagerActivity.showList(supportActivity)
        }
        doctorLayout.setOnClickListener {
            (supportActivity as? HomeXtActivity)?.liveMyVipInfo?.value?.let {
                onDoctorLayoutClick(it)
            }
        }

        adapter.setOnItemClickBlock { _, position, _ ->
            val item = adapter.getItem(position)
            // Entries are matched by their name string resource, not by Entrance.id.
            when (item.name) {
                R.string.feedback -> {
                    startActivity(Intent(supportActivity, FeedbackActivity::class.java))
                }

                R.string.health_document -> {
                    HealthDocumentActivity.viewMyDocument(supportActivity)
                }

                R.string.huawei_sport_health_data_sync -> {
                    // desc stays "" until getHuaweiAuthStatus has filled it, so taps before then
                    // are ignored. The authorized flag is derived by comparing against the
                    // localized string written there.
                    if (item.desc != "") {
                        HuaweiHealthKitAuthActivity.show(
                            supportActivity,
                            item.desc == forString(R.string.be_authorized)
                        )
                    }
                }

                R.string.help_center -> {
                    ShowWebActivity.showHelpCenter(supportActivity)
                }

                R.string.about_us -> {
                    startActivity(Intent(supportActivity, AboutUsActivity::class.java))
                }

                R.string.share -> {
                    shareApp()
                }

                R.string.setting -> {
                    SettingsActivity.openDefaultSettings(supportActivity)
                }
            }
        }

        // Apply the current state right away so the icons are correct before the observer first
        // delivers.
        BaseService.liveConnectingDeviceState.value?.let { setWatchStatus(it) }
        BaseService.liveConnectingDeviceState.observe(this) {
            setWatchStatus(it)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun doExtra() {
        UserConfigMMKV.liveUser.observe(this) {
            if (it != null) {
                personalAvatar.auto(it)
                personalUserName.text = it.nickName
                val gender = it.genderStr
                // Age is left empty when null or zero.
                val age = if (it.age.isNullOrZero()) "" else "${it.age} ${
                    forString(R.string.year_old)
                }"
                personalInfo.text =
                    StringKit.combineString(" · ", gender, age)
            } else {
                personalAvatar.setImageResource(R.mipmap.img_default_avatar)
                personalUserName.setText(R.string.to_login)
                personalInfo.text = ""
            }
        }
        getNotificationCount()
        getHuaweiAuthStatus()
    }

    private fun getHuaweiAuthStatus() {
        rxLifeScope.launch {
            // With no logged-in user nothing is requested and the Huawei entry keeps an empty
            // desc.
            val uid = UserConfigMMKV.user?.uid ?: return@launch
            val stringRes =
                getRequest("/huawei-healthKit/getAuthorizeStatus", hashMapOf("uid" to uid)).toParser(
                    object : ResultBodyDataParser<HealthKitAuthStatus>() {}).tryAwait()?.let {
                    // Only int1 == 1 counts as authorized. A failed request (tryAwait gives null)
                    // also shows unauthorized.
                    if (it.int1 == 1) R.string.be_authorized else R.string.unauthorized
                } ?: R.string.unauthorized
            // Index 1 is the Huawei sync entry only because initEntrance adds it second.
            // Reordering that list makes this write the auth status onto a different row.
            adapter.getItem(1).desc = forString(stringRes)
            adapter.notifyItemChanged(1)
        }
    }

    private fun shareApp() {
        SharePanelDialogFragment.showShare(
            parentFragmentManager,
            forString(R.string.is_your_health_bodyguard),
            forString(R.string.share_app_content),
            "https://share.example/app.html"
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Counts and auth status are refreshed only when the fragment becomes shown again, not
        // when it is hidden.
        if (hidden) return
        getNotificationCount()
        getHuaweiAuthStatus()
    }

    /**
     * Also refreshed on every resume, so returning from the notification or Huawei auth screens
     * updates the badge and status.
     */
    override fun onResume() {
        super.onResume()
        getNotificationCount()
        getHuaweiAuthStatus()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        (supportActivity as? HomeXtActivity)?.setStatusBarColor(R.attr.windowBg_2)
    }

    private fun setWatchStatus(status: Int) {
        LogKit.i(this.javaClass.simpleName, "status:${status}")
        // 139: 设备已连接
        if (status == 139) {
            watchIcon.setImageResource(R.mipmap.ic_mine_phone_connect_yes)
            watchStatus.setImageResource(R.mipmap.ic_mine_status_yes)
        } else {
            watchIcon.setImageResource(R.drawable.ic_watch)
            watchStatus.setImageResource(R.mipmap.ic_mine_status_no)
        }
    }

    private fun getNotificationCount() {
        rxLifeScope.launch {
            val uid = UserConfigMMKV.user?.uid ?: return@launch
            val count = getRequest("/sys/message/app/user/count/unread/message", hashMapOf("uid" to uid)).toParser(
                object : ResultBodyDataParser<Int>() {}).tryAwait()
            // A null result from a failed request hides the badge the same as zero unread.
            if (count.isNullOrZero()) {
                UIKit.invisible(notificationCount)
            } else {
                // count is non-null here because isNullOrZero returned false. Values of 100 and
                // above show "99+", e.g. 99 shows "99" and 100 shows "99+".
                notificationCount.text = if (count!! >= 100) "99+" else count.toString()
                UIKit.visible(notificationCount)
            }
        }
    }

    private fun onDoctorLayoutClick(vipInfo: VipInfoEntity) {
        // A bound doctor also needs a non-empty name; otherwise the binding choices are offered
        // instead.
        if (vipInfo.hasBindDoctor && !vipInfo.doctorName.isNullOrEmpty()) {
            //显示健康管家
            DoctorInfoDialogFragment().apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                setVipInfo(vipInfo)
                setCancelBindingBlock {
                    // Unbinding is confirmed first; cancelBindingDoctor runs only from the confirm
                    // button.
                    newAlertDialog(
                        R.string.sure_to_unbind_doctor,
                        { cancelBindingDoctor() },
                        null,
                        R.string.unbind_doctor,
                        R.string.cancel
                    )
                }
                show(this@PersonalXtFragment.parentFragmentManager, null)
            }
        } else {
            //没绑定健康管家
            ChooseBindingMgrTypeDialog().apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                setScanBlock {
                    DeviceScanQRCodeActivity.scanAndBindDoctor(this@PersonalXtFragment.supportActivity)
                }
                setDefMgrBlock {
                    bindDefaultDoctor()
                }
                show(this@PersonalXtFragment.parentFragmentManager, null)
            }
        }
    }

    /**
     * 默认分配健康管家
     */
    private fun bindDefaultDoctor() {
        rxLifeScope.execute({
            val params = HashMap<String, Any>()
            // No request is made without a logged-in user.
            val uid = UserConfigMMKV.user?.uid ?: return@execute
            params["uid"] = uid
            if (getRequest(
                    "/doctor/bind",
                    params,
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(object : ResultBodyDataParser<Boolean>() {}).await()
            ) {
                showIconToast(R.string.bind_doctor_success, R.drawable.ic_done)
            } else {
                showErrorToast(R.string.bind_doctor_failed)
            }
            // Posted after either result so the membership and doctor info are reloaded.
            EventBus.getDefault().post(RefreshMembershipStatus())
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * 取消绑定健康管家
     */
    internal fun cancelBindingDoctor() {
        rxLifeScope.execute({
            val params = HashMap<String, Any>()
            val uid = UserConfigMMKV.user?.uid ?: return@execute
            // The uid goes in the path here, so params stays empty.
            if (postRequest(
                    "/doctor/cancel/bind/$uid",
                    params,
                    true,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(object : ResultBodyDataParser<Boolean>() {}).await()
            ) {
                ToastKit.show(R.string.unbind_success)
            }
            // Posted after either result. A false result shows no message, unlike
            // bindDefaultDoctor.
            EventBus.getDefault().post(RefreshMembershipStatus())
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    private fun initEntrance(): MutableList<Entrance> {
        // Order matters: getHuaweiAuthStatus updates position 1 by index, so the Huawei sync entry
        // must stay second.
        val entrances: MutableList<Entrance> = arrayListOf()
        entrances.add(
            Entrance(
                id = 2,
                R.string.health_document,
                R.drawable.ic_health_document,
                ""
            )
        )
        entrances.add(
            Entrance(
                id = 7,
                R.string.huawei_sport_health_data_sync,
                R.drawable.ic_huawei_sport_health,
                ""
            )
        )
        entrances.add(
            Entrance(
                id = 4,
                R.string.feedback,
                R.drawable.ic_feedback,
                ""
            )
        )
        entrances.add(
            Entrance(
                id = 5,
                R.string.help_center,
                R.drawable.ic_help,
                ""
            )
        )

        entrances.add(
            Entrance(
                id = 6,
                R.string.about_us,
                R.drawable.ic_about_us,
                ""
            )
        )
        return entrances
    }

    companion object {
        class EntranceAdapter(context: Context, collection: MutableList<Entrance>) :
            ListAdapter<Entrance>(context, collection) {
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Entrance) {
                holder.entranceIcon.setImageResource(entity.icon)
                holder.entranceName.setText(entity.name)
                if (entity.name == R.string.huawei_sport_health_data_sync) {
                    val descColor =
                        forColor(if (entity.desc == forString(R.string.unauthorized)) R.color.text_4 else R.color.label_normal)
                    holder.entranceDesc.text =
                        SpannedString(SpannableStringBuilder().apply {
                            // The builder is new, so start is 0 and the span covers the whole
                            // desc.
                            val start: Int = length
                            append(entity.desc)
                            setSpan(
                                ForegroundColorSpan(descColor),
                                start,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        })
                } else {
                    holder.entranceDesc.text = entity.desc
                }
            }

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_function_entrance
            }
        }
    }
}
