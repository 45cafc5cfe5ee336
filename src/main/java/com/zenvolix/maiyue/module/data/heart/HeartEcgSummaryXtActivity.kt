/*
 * Shows an ECG summary screen. Per-grade counts from a statistics request fill three summary
 * figures, a legend, a tappable grade list and a pie chart, and the newest records appear as short
 * waveform previews. doExtra first fills the preview list with three blank Ecg items, which the
 * adapter draws as loading rows. On each resume one coroutine loads the statistics and then the
 * preview records, fetching each record's detail in turn before replacing those rows. The start
 * button leads to a measuring screen, a toast or a binding guide, depending on stored device
 * settings and the live connection state, and list taps open filtered record lists or a record's
 * detail.
 */
package com.zenvolix.maiyue.module.data.heart

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.Ecg
import com.zenvolix.maiyue.entity.HeartEcgRecordWrapper
import com.zenvolix.maiyue.entity.HeartEcgStatistic
import com.zenvolix.maiyue.entity.HeartEcgSummaryStatisticVo
import com.zenvolix.maiyue.entity.HeartGradeEnum
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.BaseService
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.fillEcgCountData
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setEcgCountPieChartStyle
import com.zenvolix.maiyue.view.PreEcgDiagram
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieEntry
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class HeartEcgSummaryXtActivity : CommonActivity() {

    companion object {

        /**
         * Binds the per-grade rows built in getStatistic; the click handler in bindEvent reads
         * each row's key to choose the list to open.
         */
        class RecordAdapter(context: Context) : ListAdapter<HeartEcgSummaryStatisticVo>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_ecg_summary_data
            }

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: HeartEcgSummaryStatisticVo
            ) {
                holder.containerView?.findViewById<TextView>(R.id.itemTitle)!!.text = entity.title
                // A zero count is shown as an empty string rather than "0", so grades with no
                // measurements leave the number cell blank.
                holder.containerView?.findViewById<TextView>(R.id.itemData)!!.text =
                    if (entity.value == 0) "" else entity.value.toString()
            }
        }

        /**
         * Draws each preview row either as a loading row or as a short waveform with its time and
         * result label; the blank Ecg() items set by doExtra take the loading path.
         */
        class EcgPreAdapter(context: Context) : ListAdapter<Ecg>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_ecg_preview
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Ecg) {
                // A startTime of 0 marks a row whose detail has not arrived, as with a default
                // Ecg(), so the diagram is hidden and dashes fill the time and title.
                if (entity.startTime == 0L) {
                    // 显示Loading
                    holder.containerView?.findViewById<View>(R.id.ecgDiagramPre)!!.gone()
                    holder.containerView?.findViewById<View>(R.id.loadingView)!!.visible()

                    holder.containerView?.findViewById<TextView>(R.id.dateTime)!!.text = "--:--"
                    holder.containerView?.findViewById<TextView>(R.id.title)!!.text = "--"
                } else {
                    // 显示缩略图
                    holder.containerView?.findViewById<View>(R.id.ecgDiagramPre)!!.visible()
                    holder.containerView?.findViewById<View>(R.id.loadingView)!!.gone()

                    // originSign is parsed as a JSON array of samples; when it is null, empty or
                    // not valid JSON, the one-element list [0] is used so the diagram still
                    // receives data.
                    val originEcgData = if (!entity.originSign.isNullOrEmpty()) {
                        try {
                            JsonKit.getInstance()
                                .fromJson(entity.originSign!!, ArrayList::class.java)
                        } catch (e: Exception) {
                            arrayListOf(0)
                        }
                    } else {
                        arrayListOf(0)
                    }

                    // Only the first frequency * 5 samples are drawn; for example frequency 250
                    // keeps at most 1250 values, and a shorter list is passed whole.
                    val data = if (originEcgData.size > entity.frequency * 5) {
                        originEcgData.subList(0, entity.frequency * 5)
                    } else {
                        originEcgData
                    }

                    holder.containerView?.findViewById<PreEcgDiagram>(R.id.ecgDiagramPre)!!
                        .setData(entity.frequency, data)

                    // The start time is shown as month/day hour:minute, without the year.
                    holder.containerView?.findViewById<TextView>(R.id.dateTime)!!.text =
                        TimeKit.toPatternString(entity.startTime, "MM/dd HH:mm")

                    // ecgResult is matched against each HeartGradeEnum gradeCode to pick the row
                    // label; any code not listed falls to the not-yet-analysed text.
                    holder.containerView?.findViewById<TextView>(R.id.title)!!.setText(
                        when (entity.ecgResult) {
                            HeartGradeEnum.NORMAL.gradeCode -> {
                                R.string.no_abnormal
                            }
                            HeartGradeEnum.SINUS_RHYTHM.gradeCode -> {
                                R.string.sinus_rhythm
                            }
                            HeartGradeEnum.HIGH_RATE.gradeCode -> {
                                R.string.high_hr
                            }
                            HeartGradeEnum.LOW_RATE.gradeCode -> {
                                R.string.low_hr
                            }
                            HeartGradeEnum.AF.gradeCode -> {
                                R.string.af
                            }
                            HeartGradeEnum.ATRIAL_PREMATURE_BEATS.gradeCode -> {
                                R.string.atrial_premature_beats
                            }
                            HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.gradeCode -> {
                                R.string.ventricular_premature_beats
                            }
                            HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.gradeCode -> {
                                R.string.supraventricular_premature_beats
                            }
                            HeartGradeEnum.IRREGULAR.gradeCode -> {
                                R.string.irregular_heart_rate
                            }
                            HeartGradeEnum.NOISE.gradeCode -> {
                                R.string.ecg_noise
                            }
                            HeartGradeEnum.UNCERTAINTY.gradeCode -> {
                                R.string.uncertainty
                            }
                            else -> {
                                R.string.no_analyze_result_yet
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Assigned in initialize; bindEvent and getStatistic read it, and reading a lateinit field
     * before assignment throws.
     */
    private lateinit var adapter: RecordAdapter
    /**
     * Assigned in initialize under the same rule; doExtra, bindEvent and getEcgPreviewInfo read
     * it.
     */
    private lateinit var ecgPreAdapter: EcgPreAdapter
    /**
     * Pie entries last drawn on the chart; getStatistic compares new entries against this list and
     * skips redrawing when no value changed.
     */
    private val entryList = mutableListOf<PieEntry>()

    override fun setViewLayout(): Int {
        return R.layout.activity_heart_ecg_summary_xt
    }

    override fun initialize() {
        setAppBarTitle(R.string.ecg_summary_page_title)
        setAppBarOptionButton(R.drawable.ic_info)
        findViewById<LinearLayout>(R.id.statisticLayout).visible()

        adapter = RecordAdapter(this)
        findViewById<RecyclerView>(R.id.ecgDataList).addPaddingItemDecoration()
        findViewById<RecyclerView>(R.id.ecgDataList).adapter = adapter

        ecgPreAdapter = EcgPreAdapter(this)
        findViewById<RecyclerView>(R.id.ecgPreRecyclerView).adapter = ecgPreAdapter

        // The start-measure area appears only while isShowingMyInfo is set.
        findViewById<LinearLayout>(R.id.startMeasureLayout).visibility =
            if (UserConfigMMKV.isShowingMyInfo) View.VISIBLE else View.GONE

        // The not-supported notice needs all three conditions: a ready connected device, the
        // user's own info being shown, and a device without ECG support.
        findViewById<TextView>(R.id.isSupportEcgText).visibility = if (
            DeviceConfigMMKV.isConnectedDeviceReady &&
            UserConfigMMKV.isShowingMyInfo
            && !DeviceConfigMMKV.isSupportECG()
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        setEcgCountPieChartStyle(this, findViewById<PieChart>(R.id.ecgCountPieChart))

        // 预览版屏蔽心泰服务服务
        if (SplashScreenActivity.isPreviewingVersion()) {
            findViewById<LinearLayout>(R.id.xintaiFeatureServiceLayout).gone()
        }
    }


    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }

        // The info button opens a fixed article page in the in-app web view.
        findViewById<ImageView>(R.id.appBarRightButton).setOnClickListener {
            ShowWebActivity.loadUrl(
                this,
                "https://news.vendor.example/news/detail.html?articleDuid=f70b0c2be13c461bb72d4cc09cf0a73f"
            )
        }

        // Checks run in order. A missing saved product type and a device without ECG support each
        // end in a toast, and only after both pass are the bound model and connection state
        // inspected.
        findViewById<TextView>(R.id.startDetect).setOnClickListener {
            if (DeviceConfigMMKV.savedProductType == null) {
                ToastKit.show(R.string.no_health_device)
            } else {
                if (!DeviceConfigMMKV.isSupportECG()) {
                    ToastKit.show(R.string.ecg_not_supported_on_this_device)
                } else {
                    // 139: 设备已连接
                    if (DeviceConfigMMKV.isGSeriesModelBound && BaseService.liveConnectingDeviceState.value == 139) {
                        // G-series models open this screen only in the connected state; when not
                        // connected they fall through to the later branches.
                        startActivity(
                            Intent(this, HeartEcgMeasureActivity::class.java)
                        )
                        return@setOnClickListener
                    } else if (DeviceConfigMMKV.isASeriesModelBound && BaseService.liveConnectingDeviceState.value == 139) {
                        startActivity(
                            Intent(this, HeartEcgMeasureASeriesActivity::class.java)
                        )
                        return@setOnClickListener
                    } else if (DeviceConfigMMKV.isF6SeriesModelBound || DeviceConfigMMKV.isHwD10ModelBound) {
                        ToastKit.show(R.string.please_start_measure_with_watch)
                    } else {
                        // Every other case opens the binding guide, including a G- or A-series
                        // model that is not connected, unless an F6 or HwD10 model is bound.
                        startActivity(
                            Intent(this, GuideBindEcgDeviceActivity::class.java)
                        )
                    }
                }
            }
        }

        // The all-data row of the grade list also carries an empty key, so tapping it opens the
        // same list as this entry.
        findViewById<LinearLayout>(R.id.xintaiFeatureServiceLayout).setOnClickListener {
            HeartEcgDataRecordListActivity.showListByType(this, "")
        }

        // Each grade row opens the record list filtered by the row's key, a HeartGradeEnum name
        // such as NORMAL.
        adapter.setOnItemClickBlock { _, position, _ ->
            val item = adapter.getItem(position)
            HeartEcgDataRecordListActivity.showListByType(this, item.key)
        }

        // A preview without a duid ignores taps; otherwise the duid goes to the detail screen
        // under the extra "arg1".
        ecgPreAdapter.setOnItemClickBlock { _, position, _ ->
            ecgPreAdapter.getItem(position).duid?.let { duid ->
                Intent(this, HeartEcgDetailXtActivity::class.java).apply {
                    putExtra("arg1", duid)
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Fetches the first page of records and, when any exist, shows three blank Ecg items as
     * loading rows, however many records came back; getEcgPreviewInfo later replaces them with
     * real details.
     */
    override fun doExtra() {
        rxLifeScope.launch {
            // 是否有预览数据
            ecgPreList = getEcgPreList().toMutableList()

            if (!ecgPreList.isEmpty()) {
                ecgPreAdapter.setData(mutableListOf(Ecg(), Ecg(), Ecg()))
            }
        }
    }

    /**
     * Records from the latest list request; doExtra and getEcgPreviewInfo each overwrite it with a
     * fresh copy.
     */
    private var ecgPreList = mutableListOf<HeartEcgRecordWrapper.HeartEcgRecord>()

    /**
     * Statistics and previews are reloaded on every resume, so data changed on another screen
     * shows up on return.
     */
    override fun onResume() {
        super.onResume()
        // Both calls suspend inside one coroutine, so the preview requests start only after the
        // statistics have been drawn.
        rxLifeScope.execute {
            getStatistic()
            getEcgPreviewInfo()
        }
    }

    /**
     * Requests per-grade counts for the selected family member, trying the network first and
     * reading the cache on failure, then fills the summary figures, legend, grade list and pie
     * chart.
     */
    private suspend fun getStatistic() {
        val mHeartEcgStatistic: HeartEcgStatistic = getRequest(
            "/measure/ecg/getStatistic",
            hashMapOf<String, Any?>(
                "measureItemType" to "heart_ecg",
                "uid" to UserConfigMMKV.selectedFamilyId
            ),
            true,
            true,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(EcgStatisticParser()).await()

        // A grade missing from resultMap, or a null map, counts as 0.
        val normalCount = mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.NORMAL.name) ?: 0
        val sinusCount = mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.SINUS_RHYTHM.name) ?: 0
        val totalCount = mHeartEcgStatistic.totalCount
        val noiseCount = mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.NOISE.name) ?: 0
        val uncertaintyCount =
            mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.UNCERTAINTY.name) ?: 0

        // The normal figure adds NORMAL and SINUS_RHYTHM together.
        findViewById<TextView>(R.id.leftSummaryInfo).text =
            buildSummaryInfo(forString(R.string.normal), normalCount + sinusCount)
        // Abnormal is what remains after removing normal, sinus, noise and uncertain results; for
        // example a total of 10 with 3 normal, 2 sinus, 1 noise and 1 uncertain gives 3.
        findViewById<TextView>(R.id.middleSummaryInfo).text =
            buildSummaryInfo(
                forString(R.string.abnormal),
                totalCount - normalCount - sinusCount - noiseCount - uncertaintyCount
            )
        findViewById<TextView>(R.id.rightSummaryInfo).text =
            buildSummaryInfo(forString(R.string.total_measure_count), totalCount)

        setLegends(mHeartEcgStatistic)

        // 绘制饼状图
        val vos = arrayListOf(
            // 全部数据
            HeartEcgSummaryStatisticVo(
                forString(R.string.all_data),
                "",
                mHeartEcgStatistic.totalCount
            ),
            // 无异常/未见异常心律
            HeartEcgSummaryStatisticVo(
                forString(R.string.abnormal_unseen),
                HeartGradeEnum.NORMAL.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.NORMAL.name) ?: 0
            ),
            // 窦性心律
            HeartEcgSummaryStatisticVo(
                forString(R.string.sinus_rhythm),
                HeartGradeEnum.SINUS_RHYTHM.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.SINUS_RHYTHM.name) ?: 0
            ),
            // 房颤
            HeartEcgSummaryStatisticVo(
                forString(R.string.af),
                HeartGradeEnum.AF.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.AF.name) ?: 0
            ),
            // 室早
            HeartEcgSummaryStatisticVo(
                forString(R.string.ventricular_premature_beats),
                HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.name)
                    ?: 0
            ),
            // 房早
            HeartEcgSummaryStatisticVo(
                forString(R.string.atrial_premature_beats),
                HeartGradeEnum.ATRIAL_PREMATURE_BEATS.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.ATRIAL_PREMATURE_BEATS.name) ?: 0
            ),
            // 室上早
            HeartEcgSummaryStatisticVo(
                forString(R.string.supraventricular_premature_beats),
                HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.name)
                    ?: 0
            ),
            // 过缓心率
            HeartEcgSummaryStatisticVo(
                forString(R.string.low_hr),
                HeartGradeEnum.LOW_RATE.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.LOW_RATE.name) ?: 0
            ),
            HeartEcgSummaryStatisticVo(
                forString(R.string.high_hr),
                HeartGradeEnum.HIGH_RATE.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.HIGH_RATE.name) ?: 0
            ),
            HeartEcgSummaryStatisticVo(
                forString(R.string.ecg_noise),
                HeartGradeEnum.NOISE.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.NOISE.name) ?: 0
            ),
            // 心律不齐
            HeartEcgSummaryStatisticVo(
                forString(R.string.irregular_heart_rate),
                HeartGradeEnum.IRREGULAR.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.IRREGULAR.name) ?: 0
            ),
            HeartEcgSummaryStatisticVo(
                forString(R.string.uncertainty),
                HeartGradeEnum.UNCERTAINTY.name,
                mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.UNCERTAINTY.name) ?: 0
            ),
        )

        // The first row is all data, with an empty key and the total count; the grade rows follow
        // in the order above, which also sets the pie slice order.
        adapter.setData(vos)

        // Mapping keeps the row order, and dropping the first entry leaves only per-grade slices,
        // so the total never becomes a slice of its own.
        val pieEntryList = vos.map { it.toPieItem() }.toMutableList()
        // 移除总数
        pieEntryList.removeFirst()
        // Only slice values are compared, so a change in labels alone does not trigger a redraw.
        if (comparePieEntryList(pieEntryList, entryList)) {
            // 两个数据相同，无需刷新
            return
        } else {
            entryList.clear()
            entryList.addAll(pieEntryList)
            // The cached entries are replaced before drawing, and the last argument tells
            // fillEcgCountData whether any measurement exists at all.
            fillEcgCountData(pieEntryList, findViewById<PieChart>(R.id.ecgCountPieChart), totalCount > 0)
        }
    }

    /**
     * Fills eight legend labels, each as a label, a colon, the count and the times unit, with a
     * missing grade shown as 0.
     */
    private fun setLegends(mHeartEcgStatistic: HeartEcgStatistic) {
        findViewById<TextView>(R.id.label1).text =
            forString(R.string.abnormal_unseen) + ": " + (mHeartEcgStatistic.resultMap?.get(
                HeartGradeEnum.NORMAL.name
            ) ?: 0).toString() + forString(R.string.times)

        findViewById<TextView>(R.id.label2).text =
            forString(R.string.heart_rate_hb) + ": " + (mHeartEcgStatistic.resultMap?.get(
                HeartGradeEnum.SINUS_RHYTHM.name
            ) ?: 0).toString() + forString(R.string.times)
        findViewById<TextView>(R.id.label3).text =
            forString(R.string.af) + ": " + (mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.AF.name)
                ?: 0).toString() + forString(R.string.times)
        // The premature-beat label adds three keys: PREMATURE_BEATS_HIGH, supraventricular and
        // ventricular; for example counts 1, 2 and 0 give 3.
        findViewById<TextView>(R.id.label4).text =
            forString(R.string.pre_beat) + ": " + ((
                    mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.PREMATURE_BEATS_HIGH.name)
                        ?: 0
                    ) + (
                    // 室上早搏
                    (
                            mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.name)
                                ?: 0
                            ))+ (
                    // 室性早搏
                    (
                            mHeartEcgStatistic.resultMap?.get(HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.name)
                                ?: 0
                            ))
                    ).toString() + forString(R.string.times)

        findViewById<TextView>(R.id.label5).text =
            forString(R.string.low_hr) + ": " + (mHeartEcgStatistic.resultMap?.get(
                HeartGradeEnum.LOW_RATE.name
            ) ?: 0).toString() + forString(R.string.times)

        findViewById<TextView>(R.id.label6).text =
            forString(R.string.high_hr) + ": " + (mHeartEcgStatistic.resultMap?.get(
                HeartGradeEnum.HIGH_RATE.name
            ) ?: 0).toString() + forString(R.string.times)

        findViewById<TextView>(R.id.label7).text =
            forString(R.string.irregular_heart_rate) + ": " + (mHeartEcgStatistic.resultMap?.get(
                HeartGradeEnum.IRREGULAR.name
            ) ?: 0).toString() + forString(R.string.times)

        findViewById<TextView>(R.id.label8).text =
            forString(R.string.ecg_noise) + ": " + (mHeartEcgStatistic.resultMap?.get(
                HeartGradeEnum.NOISE.name
            ) ?: 0).toString() + forString(R.string.times)
    }

    /**
     * Re-fetches the newest records, then requests each record's detail one after another in list
     * order, and passes the collected Ecg list to the preview adapter, replacing the loading rows.
     */
    private suspend fun getEcgPreviewInfo() {
        val list = arrayListOf<Ecg>()
        ecgPreList = getEcgPreList().toMutableList()

        for (ecg in ecgPreList) {
            // A null duid ends the method at once, so the details fetched so far are dropped and
            // the adapter keeps what it showed before.
            if (ecg.duid == null) {
                return
            }
            list.add(
                getEcgDetail(ecg.duid!!)
            )
        }

        ecgPreAdapter.setData(list)

        // The refresh is posted to run after the current work on the view's queue, and only when
        // at least one preview row exists.
        if (ecgPreAdapter.getItemCount() != 0) {
            post {
                ecgPreAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Asks for page 1 with page size 3, so at most three records feed the previews, matching the
     * three loading rows.
     */
    private suspend fun getEcgPreList(): List<HeartEcgRecordWrapper.HeartEcgRecord> {
        return getRequest(
            "/measure/ecg/list",
            hashMapOf(
                "measureItemType" to "heart_ecg",
                "uid" to UserConfigMMKV.selectedFamilyId,
                "pageNum" to 1,
                "pageSize" to 3
            ),
            true,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(EcgPreListParser()).await()
    }

    /**
     * Loads one record by duid for the selected family member; the returned Ecg supplies the time,
     * result code, frequency and samples that a preview row draws.
     */
    private suspend fun getEcgDetail(duid: String): Ecg {
        return getRequest(
            "/measure/ecg/getOne",
            hashMapOf(
                "duid" to duid,
                "uid" to UserConfigMMKV.selectedFamilyId,
            ),
            true,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(EcgDetailParser()).await()
    }

    /**
     * Builds a two-line figure: the title in the theme's text_4 colour, then the count at 1.5
     * times size followed by the times unit at normal size; for example a value of 5 shows a large
     * "5" under the title.
     */
    private fun buildSummaryInfo(title: String, value: Int): SpannedString {
        val builder = SpannableStringBuilder()
        val titleColor = ResKit.forAttrColor(this, R.attr.text_4)
        val titleColorSpan = ForegroundColorSpan(titleColor)
        val countSizeSpan = RelativeSizeSpan(1.5f)
        // name
        builder.apply {
            var start = this.length
            append(title)
            append('\n')
            setSpan(titleColorSpan, start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // The size span is set before the unit is appended, and its end is exclusive, so the
        // appended unit text stays at normal size.
        builder.apply {
            var start = this.length
            append(value.toString())
            setSpan(countSizeSpan, start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(forString(R.string.times))
        }
        return SpannedString(builder)
    }

    /**
     * Returns true only when both lists have the same length and every index holds an equal value;
     * labels are not compared.
     */
    private fun comparePieEntryList(
        pieEntryList: MutableList<PieEntry>,
        entryList: MutableList<PieEntry>
    ): Boolean {
        if (pieEntryList.size != entryList.size) return false
        for (i in pieEntryList.indices) {
            if (pieEntryList[i].value != entryList[i].value) {
                return false
            }
        }
        return true
    }

    /**
     * Turns a statistics row into a pie slice whose size is the row's count and whose label comes
     * from its key; the NORMAL slice uses the no-abnormal text rather than the row title.
     */
    private fun HeartEcgSummaryStatisticVo.toPieItem(): PieEntry {
        return when (key) {
            HeartGradeEnum.NORMAL.name -> {
                PieEntry(value.toFloat(), forString(R.string.no_abnormal))
            }
            HeartGradeEnum.SINUS_RHYTHM.name -> {
                PieEntry(value.toFloat(), forString(R.string.sinus_rhythm))
            }
            HeartGradeEnum.HIGH_RATE.name -> {
                PieEntry(value.toFloat(), forString(R.string.high_hr))
            }
            HeartGradeEnum.LOW_RATE.name -> {
                PieEntry(value.toFloat(), forString(R.string.low_hr))
            }
            HeartGradeEnum.AF.name -> {
                PieEntry(value.toFloat(), forString(R.string.af))
            }
            HeartGradeEnum.ATRIAL_PREMATURE_BEATS.name -> {
                PieEntry(value.toFloat(), forString(R.string.atrial_premature_beats))
            }
            HeartGradeEnum.VENTRICULAR_PREMATURE_BEATS.name -> {
                PieEntry(value.toFloat(), forString(R.string.ventricular_premature_beats))
            }
            HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.name -> {
                PieEntry(value.toFloat(), forString(R.string.supraventricular_premature_beats))
            }
            HeartGradeEnum.NOISE.name -> {
                PieEntry(value.toFloat(), forString(R.string.ecg_noise))
            }
            HeartGradeEnum.IRREGULAR.name -> {
                PieEntry(value.toFloat(), forString(R.string.irregular_heart_rate))
            }
            HeartGradeEnum.UNCERTAINTY.name -> {
                PieEntry(value.toFloat(), forString(R.string.uncertainty))
            }
            else -> {
                // Any other key, including the empty key of the all-data row, gets the
                // not-yet-analysed label; getStatistic removes that entry before drawing.
                PieEntry(value.toFloat(), forString(R.string.no_analyze_result_yet))
            }
        }
    }
}
