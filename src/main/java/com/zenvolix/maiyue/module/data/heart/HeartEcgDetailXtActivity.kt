/*
 * Shows the detail screen for one ECG record, picked by the duid extra, together with the paid
 * interpretation that may cover it. doExtra loads the record and setData fills the label, waveform
 * and index rows. onResume and the membership event both run getMemberInfo, which picks the unlock
 * buttons and tips from the VIP data. It either fetches the interpretation at once or hands off to
 * checkRecordUnlock. getAnalyseContent is the single place that swaps the shade layout for the
 * interpretation text, and the price field carries the server price from getMemberInfo to the
 * single-analysis button.
 */
package com.zenvolix.maiyue.module.data.heart

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.bus.LifecycleBus
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.Ecg
import com.zenvolix.maiyue.entity.HeartEcgIndex
import com.zenvolix.maiyue.entity.HeartGradeEnum
import com.zenvolix.maiyue.entity.VipInfoEntity
import com.zenvolix.maiyue.entity.WarningCardInfo
import com.zenvolix.maiyue.event.RefreshMembershipStatus
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowRechargeActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.ResultBodyParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.newAlertDialog
import com.zenvolix.maiyue.tools.setListRetry
import com.zenvolix.maiyue.tools.showErrorToast
import com.zenvolix.maiyue.view.PreEcgDiagram
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.isNullOrZero
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class HeartEcgDetailXtActivity : CommonActivity() {
    private lateinit var adapter: IndexAdapter
    private lateinit var loadService: LoadService<Any>

    /**
     * Record key read from extra "arg1". It goes into the getOne, getHealthBox and unlock requests
     * and is passed to the full-image and pay screens.
     */
    private val duid: String by lazy {
        intent.getStringExtra("arg1") ?: ""
    }
    /**
     * When extra "arg2" is true, doExtra fetches the interpretation right after the record loads
     * instead of waiting on the membership path.
     */
    private val isUnlock: Boolean by lazy {
        intent.getBooleanExtra("arg2", false)
    }
    //价格
    private var price: Double ?= 0.0


    override fun setViewLayout(): Int {
        return R.layout.activity_xt_heart_ecg_detail
    }


    override fun initialize() {
        setAppBarTitle(R.string.electrocardiogram)
        LifecycleBus(this)

        // Wraps this screen in a LoadService so that doExtra can switch between the loading, error
        // and success pages.
        loadService = LoadSir.getDefault().register(this)
        adapter = IndexAdapter(this)
        findViewById<RecyclerView>(R.id.ecgDataList).addPaddingItemDecoration()
        findViewById<RecyclerView>(R.id.ecgDataList).adapter = adapter

        // The shade starts out covering the interpretation area. Only getAnalyseContent hides it,
        // and only once non-empty interpretation text comes back.
        findViewById<ConstraintLayout>(R.id.shadeLayout).visibility = View.VISIBLE
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        //时间说明
        findViewById<TextView>(R.id.dataPointTime).setOnClickListener {
            ShowWebActivity.loadUrl(this, "https://news.example/news/detail.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f")
        }
        //查看完整图片
        findViewById<ImageView>(R.id.checkFull).setOnClickListener {
            // Passes the result label as it is shown now, so it only matches the record after
            // setData has run.
            HeartEcgCompleteImageActivity.showCompleteImage(this,findViewById<TextView>(R.id.subModuleData1).text.toString(),duid)
        }
        //导出，暂未开放
        findViewById<TextView>(R.id.export).setOnClickListener {
            showErrorToast(R.string.stay_tune_for_new_function)
        }
        findViewById<ImageView>(R.id.heartHelpInfo).setOnClickListener {
            // Opens the same help article as the time label does.
            ShowWebActivity.loadUrl(this, "https://news.example/news/detail.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f")
        }
        //点击解读
        findViewById<TextView>(R.id.interpret).setOnClickListener {
            //根据查看的是自己还是家人的记录选择弹框文案
            val contentText = if (UserConfigMMKV.isShowingMyInfo) {
                R.string.confirm_unlock_my_ecg_record
            } else {
                R.string.confirm_unlock_family_ecg_record
            }
            // Confirming the dialog runs the paid unlock. Cancelling does nothing.
            newAlertDialog(contentText, {
            unlockEcgRecord()
            })
        }
        //点击单次解读
        findViewById<TextView>(R.id.analyzeOnce).setOnClickListener {
            // A null price (no ecgPrice from the server) is sent as 2.0.
            ShowRechargeActivity.loadPayEcgRecord(this,duid,price?:2.0)
        }
        //开通会员
        findViewById<TextView>(R.id.openMember).setOnClickListener {
            ShowRechargeActivity.showVipCenter(this)
        }

        // A retry reruns the whole record load, including the isUnlock interpretation fetch.
        loadService.setListRetry {
            doExtra()
        }
    }

    override fun doExtra() {
        rxLifeScope.execute({
            // uid is the currently selected family member. With this cache mode, a network failure
            // falls back to the cached copy of the record.
            val ecg = getRequest(
                "/measure/ecg/getOne",
                hashMapOf("duid" to duid, "uid" to UserConfigMMKV.selectedFamilyId),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyDataParser<Ecg>() {})
                .await()
            setData(ecg)
            // The interpretation is only fetched here when the caller opened the screen already
            // unlocked. Otherwise getMemberInfo decides.
            if (isUnlock) {
                getAnalyseContent()
            }
        }, {
            ToastKit.show(it.getErrorMsg())
            // The error page stays up until the retry set in bindEvent reloads.
            loadService.showCallback(ListErrorCallback::class.java)
        }, {
            loadService.showCallback(ListLoadingCallback::class.java)
        }, {
            // Runs after the error block too, so only the loading page gives way to the record.
            if (loadService.currentCallback == ListLoadingCallback::class.java) loadService.showSuccess()
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so membership or purchase changes made elsewhere,
        // such as on the recharge screens, are applied again.
        getMemberInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMembershipStatusChanged(event: RefreshMembershipStatus) {
        // Same refresh as onResume, triggered by the membership-change event while the screen is
        // alive.
        getMemberInfo()
    }

    private fun setData(ecg: Ecg) {
        // A null or empty originSign, or JSON that fails to parse, becomes a one-sample list
        // holding 0, so the diagram is always handed a list.
        val ecgRawData = try {
            val originSign : String? = ecg.originSign
            if (originSign.isNullOrEmpty()){
                arrayListOf(0)
            }else {
                JsonKit.getInstance().fromJson(originSign, ArrayList::class.java)
            }
        } catch (e: Exception) {
            arrayListOf(0)
        }
        findViewById<TextView>(R.id.dataPointTime).text =
            TimeKit.toPatternString(ecg.startTime, forString(R.string.mm_dd_hh_mm_date_format))
        // Maps the result code to a label. Some codes use string resources and others use the
        // enum's own gradeName. Any code not listed, such as a record still being analysed, shows
        // the no-result text.
        findViewById<TextView>(R.id.subModuleData1).text =
            when (ecg.ecgResult) {
                HeartGradeEnum.NORMAL.gradeCode -> {
                    forString(R.string.no_abnormal)
                }

                HeartGradeEnum.HIGH_RATE.gradeCode -> {
                    forString(R.string.high_hr)
                }

                HeartGradeEnum.LOW_RATE.gradeCode -> {
                    forString(R.string.low_hr)
                }

                HeartGradeEnum.UNCERTAINTY.gradeCode -> {
                    forString(R.string.uncertainty)
                }

                HeartGradeEnum.SINUS_RHYTHM.gradeCode -> forString(R.string.sinus_rhythm)

                HeartGradeEnum.ARRHYTHMIA.gradeCode -> HeartGradeEnum.ARRHYTHMIA.gradeName

                HeartGradeEnum.PREMATURE_BEATS_HIGH.gradeCode -> HeartGradeEnum.PREMATURE_BEATS_HIGH.gradeName

                HeartGradeEnum.PREMATURE_BEATS_MED.gradeCode -> HeartGradeEnum.PREMATURE_BEATS_MED.gradeName

                HeartGradeEnum.PREMATURE_BEATS_LOW.gradeCode -> HeartGradeEnum.PREMATURE_BEATS_LOW.gradeName

                HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.gradeCode -> HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.gradeName

                HeartGradeEnum.ATRIAL_PREMATURE_BEATS.gradeCode -> forString(R.string.atrial_premature_beats)

                HeartGradeEnum.ATRIAL_PREMATURE_BEATS_HIGH.gradeCode -> HeartGradeEnum.ATRIAL_PREMATURE_BEATS_HIGH.gradeName

                HeartGradeEnum.ATRIAL_PREMATURE_BEATS_MED.gradeCode -> HeartGradeEnum.ATRIAL_PREMATURE_BEATS_MED.gradeName

                HeartGradeEnum.ATRIAL_PREMATURE_BEATS_LOW.gradeCode -> HeartGradeEnum.ATRIAL_PREMATURE_BEATS_LOW.gradeName

                HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.gradeCode -> forString(R.string.ventricular_premature_beats)

                HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS_HIGH.gradeCode -> HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS_HIGH.gradeName

                HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS_MED.gradeCode -> HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS_MED.gradeName

                HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS_LOW.gradeCode -> HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS_LOW.gradeName

                HeartGradeEnum.AF.gradeCode -> forString(R.string.af)

                HeartGradeEnum.AF_SUSPECT.gradeCode -> HeartGradeEnum.AF_SUSPECT.gradeName

                HeartGradeEnum.NOISE.gradeCode -> forString(R.string.ecg_noise)

                else -> forString(R.string.no_ecg_result_yet)
            }
        findViewById<TextView>(R.id.avgHeartRate).text =
            forString(R.string.avg_hr) + " " + ecg.avgHeartRate.toInt() + " " + forString(R.string.beats_per_min)
        findViewById<PreEcgDiagram>(R.id.ecgDiagram).clearData()
        findViewById<PreEcgDiagram>(R.id.ecgDiagram).setData(ecg.frequency, ecgRawData)
        // Paper speed and gain are fixed text and only the sampling rate comes from the record.
        // For example, 250 gives "25mm/s, 10mm/mV, 250Hz".
        findViewById<TextView>(R.id.ecgHint).text = "25mm/s, 10mm/mV, ${ecg.frequency}Hz"
        // Average heart rate and HRV are always listed. QT is added only when avgQt is above 0, so
        // the list has two or three rows.
        val indexList = arrayListOf<HeartEcgIndex>()
        indexList.add(HeartEcgIndex(forString(R.string.avg_hr), ecg.avgHeartRate.toInt(), forString(R.string.beats_per_min)))
        indexList.add(HeartEcgIndex(forString(R.string.hrv), ecg.avgHrv.toInt(), forString(R.string.millis_sec)))
        if (ecg.avgQt > 0) {
            indexList.add(HeartEcgIndex(forString(R.string.qt_title), ecg.avgQt.toInt(), forString(R.string.millis_sec)))
        }
        adapter.setData(indexList)
    }


    /***
     * 会员信息
     */
    private fun getMemberInfo() {
        rxLifeScope.launch {
            getRequest(
                "/user/info/get/vip/info/" + UserConfigMMKV.selectedFamilyId,
                HashMap(),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyDataParser<VipInfoEntity>() {})
                .await().let {
                    with(it) {
                        // An active (vipState 1) member of type 2 or 3 gets the interpretation
                        // straight away and returns here. The buttons, tips and price below are
                        // not touched, and checkRecordUnlock is skipped.
                        if (vipType == 3 || vipType == 2) {
                            if (vipState == 1) {
                                getAnalyseContent()
                                return@launch
                            }
                        }
                        // Any membership that is not active offers the join button.
                        findViewById<TextView>(R.id.openMember).visibility =
                            if (vipState != 1) View.VISIBLE else View.GONE
                        // The single paid analysis is offered when there is no VIP type or no
                        // remaining ECG count. interpret is set to the opposite, so exactly one of
                        // the two buttons shows.
                        findViewById<TextView>(R.id.analyzeOnce).visibility =
                            if (vipType.isNullOrZero() || ecgNumber.isNullOrZero()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        findViewById<TextView>(R.id.interpret).visibility =
                            if (findViewById<TextView>(R.id.analyzeOnce).visibility == View.VISIBLE) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        // The remaining-count tip only appears for vipType 1.
                        findViewById<TextView>(R.id.shadeTip).visibility =
                            if (vipType != 1) View.GONE else View.VISIBLE
                        price = ecgPrice?.toDouble()
                        if (findViewById<TextView>(R.id.analyzeOnce).visibility == View.VISIBLE) {
                            // The label truncates the price while the price field keeps the
                            // decimal. An ecgPrice of 2.5 shows "2" but pays 2.5, and a null
                            // ecgPrice shows 2.
                            val priceStr = ecgPrice?.toInt() ?: 2
                            findViewById<TextView>(R.id.analyzeOnce).text =
                                String.format(forString(R.string.ecg_analyze_once_price), priceStr)
                        }
                        if (findViewById<TextView>(R.id.shadeTip).visibility == View.VISIBLE) {
                            // Exactly 0 shows the no-times text. A null count takes the else
                            // branch and is formatted as 0.
                            findViewById<TextView>(R.id.shadeTip).text = if (ecgNumber == 0) {
                                forString(R.string.tip_no_ecg_analyze_times)
                            } else {
                                String.format(
                                    forString(R.string.tip_ecg_analyze_times),
                                    ecgNumber ?: 0
                                )
                            }
                        }
                        // Reached for every case except an active type 2 or 3 member, which
                        // returned above.
                        checkRecordUnlock(it)
                    }
                }
        }
    }


    private suspend fun getAnalyseContent() {
        // With no selected family member, nothing is requested and the shade and text keep their
        // current state.
        val uid = UserConfigMMKV.selectedFamilyId ?: return
        val resut = getRequest(
            "/measure/ecg/getHealthBox",
            hashMapOf("duid" to duid, "uid" to uid),
            true,
            true
        )
            .toParser(object : ResultBodyDataParser<WarningCardInfo>() {})
            .tryAwait()
        findViewById<TextView>(R.id.analyseContent).visibility =
            if (resut != null && !resut.riskInterpret.isNullOrEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<TextView>(R.id.analyseContent).text = resut?.riskInterpret
        // The shade is always the inverse of the interpretation text. Several callers may run
        // this, and each run resets both views.
        findViewById<ConstraintLayout>(R.id.shadeLayout).visibility =
            if (findViewById<TextView>(R.id.analyseContent).visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }

    }

    private fun checkRecordUnlock(vipInfo: VipInfoEntity) {
        //vipType 为 1 且状态有效时不自动解锁
        if (vipInfo.vipType == 1 && vipInfo.vipState == 1) return
        rxLifeScope.launch {
            getRequest(
                "/measure/unlock/ecg/${duid}",
                HashMap(),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyParser<Any>() {})
                .await()
            // This only runs after the unlock response parses, because await throws before the
            // interpretation fetch and the toast.
            getAnalyseContent()
            ToastKit.show(R.string.interpret_successful)
        }
    }

    /***
     * 开启解读
     */
    fun unlockEcgRecord() {
        rxLifeScope.execute({
            getRequest(
                "/measure/unlock/ecg/${duid}",
                HashMap(),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
                .toParser(object : ResultBodyParser<Any>() {})
                .await()
            getAnalyseContent()
            ToastKit.show(R.string.interpret_successful)
        }, {
            ToastKit.show(it.getErrorMsg())
        }, {
            showProgressDialog(R.string.interpreting)
        }, {
            // Closes the progress dialog after both success and failure.
            dismissProgressDialog()
        })
    }

    companion object {
        /**
         * Lists the HeartEcgIndex rows built in setData, one title and value per row.
         */
        class IndexAdapter(context: Context) : ListAdapter<HeartEcgIndex>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_ecg_data
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: HeartEcgIndex) {
                holder.containerView!!.findViewById<TextView>(R.id.itemTitle).text = entity.title
                holder.containerView?.findViewById<View>(R.id.itemIcon)
                // Value and unit are joined with no space, so 72 with a unit of "bpm" shows as
                // "72bpm".
                holder.containerView!!.findViewById<TextView>(R.id.itemValue).text =
                    "${entity.value}${entity.unitText}"
            }
        }
    }


}
