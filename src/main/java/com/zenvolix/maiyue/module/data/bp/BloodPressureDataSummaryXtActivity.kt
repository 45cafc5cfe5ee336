/*
 * Shows a blood pressure summary screen with a risk warning card, an optional control-goal panel,
 * and lists of sub-modules, evaluations and articles. initialize attaches three adapters to their
 * lists and wraps the content in a load-state service. bindEvent routes clicks to other screens.
 * doExtra puts the screen into its loading state and may show a one-time popup hint. onResume
 * loads all sections and ends in either the success or the error state, so each return to the
 * screen refreshes the data.
 */
package com.zenvolix.maiyue.module.data.bp

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.data.EvaluationAdapter
import com.zenvolix.maiyue.module.data.RiskHistoryActivity
import com.zenvolix.maiyue.module.data.SubModuleAdapter
import com.zenvolix.maiyue.module.data.getControlTarget
import com.zenvolix.maiyue.module.data.getEvaluationList
import com.zenvolix.maiyue.module.data.getHealthRiskCardInfo
import com.zenvolix.maiyue.module.data.getModuleArticle
import com.zenvolix.maiyue.module.data.getSubModule
import com.zenvolix.maiyue.module.data.setXtWarningCardInfo
import com.zenvolix.maiyue.module.evaluation.EvaluationActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.main.ArticleAdapter
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.PopupWindowExt
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.createPopupWindow
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.coroutines.delay
import rxhttp.tryAwait

class BloodPressureDataSummaryXtActivity : CommonActivity() {

    override fun setViewLayout(): Int {
        return R.layout.activity_blood_pressure_data_summary_xt
    }

    /**
     * Wraps this activity's content. doExtra sets it to the list loading state, and the load in
     * onResume switches it to success, or to the error state when execute reaches its errorBlock.
     */
    private lateinit var loadService: LoadService<Any>

    /**
     * Sub-module items carry an itemDict with an itemType and an optional itemData reading, which
     * the click handler in bindEvent reads.
     */
    private lateinit var adapter: SubModuleAdapter
    private lateinit var evaluationAdapter: EvaluationAdapter
    private lateinit var articleAdapter: ArticleAdapter

    override fun initialize() {
        transparentStatusBar(this, true)
        setAppBarTitle(R.string.blood_pressure)
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        loadService = LoadSir.getDefault().register(this)
        adapter = SubModuleAdapter(this)
        findViewById<RecyclerView>(R.id.bpModuleList).adapter = adapter
        evaluationAdapter = EvaluationAdapter(this)
        findViewById<RecyclerView>(R.id.evaluationList).adapter = evaluationAdapter
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter

        // In the preview version the article section starts hidden, and onResume keeps it hidden
        // even when articles arrive.
        if (SplashScreenActivity.isPreviewingVersion()) {
            findViewById<RecyclerView>(R.id.articleRecyclerView).gone()
            findViewById<FrameLayout>(R.id.articleTitleLayout).gone()
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.appBarRightText).setOnClickListener {
            launchInputBp.launch(Intent(this, InputBloodPressureActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.xTHealthCardLevLayout).setOnClickListener {
            RiskHistoryActivity.showRiskByType(this, "BloodPressure")
        }
        findViewById<MaterialButton>(R.id.functionButton).setOnClickListener {
            DeviceScanQRCodeActivity.scanAndBindDirectly(this)
        }
        // Only the systolic and diastolic items react to clicks. The detail screen is told whether
        // a reading exists and gets its record time, falling back to the current time when
        // itemData is null.
        adapter.setOnItemClickBlock { _, p, _ ->
            val item = this.adapter.getItem(p)
            if ("bp_sbp" == item.itemDict.itemType || "bp_dbp" == item.itemDict.itemType) {
                BloodPressureDataActivity.showContent(
                    this,
                    item.itemData != null,
                    item.itemData?.recordTime ?: System.currentTimeMillis()
                )
            }
        }
        findViewById<TextView>(R.id.moreEvaluations).setOnClickListener {
            startActivity(Intent(this, EvaluationActivity::class.java))
        }
        evaluationAdapter.setOnItemClickBlock { _, p, _ ->
            val item = evaluationAdapter.getItem(p)
            val title = item.title
            val questionnaire = item.params?.questionnaire
            // Both fields must be present, though only the questionnaire is passed on, so an item
            // without a title does nothing.
            if (title != null && questionnaire != null) {
                ShowWebActivity.showEvaluationDetail(this, questionnaire)
            }
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        articleAdapter.setOnItemClickBlock { _, p, _ ->
            val item = articleAdapter.getItem(p)
            // contentType 0 opens an article by its id and contentType 1 loads its link with the
            // article-detail title. Other types, or a missing id or link, ignore the click.
            if (item.contentType == 0 && !item.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, item.articleDuid!!)
            } else if (item.contentType == 1 && !item.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(this, item.link!!, forString(R.string.article_detail))
            }
        }
    }

    override fun doExtra() {
        loadService.showCallback(ListLoadingCallback::class.java)
        // The loading state is set before this check, so it happens even when the hint is skipped.
        // The hint appears only while the stored flag is still false.
        if (AppConfigMMKV.hasShowBPRecordManuallyHint) return
        rxLifeScope.launch {
            // Waits two seconds, then anchors the popup below the app bar's right text, which also
            // opens manual entry.
            delay(2000)
            recordManuallyHint.showAsDropDown(
                findViewById(R.id.appBarRightText),
                0,
                0,
                Gravity.START
            )
            // The flag is stored after the popup is shown, so later visits return early at the
            // check above.
            AppConfigMMKV.hasShowBPRecordManuallyHint = true
            recordManuallyHint.containerView.setOnClickListener {
                recordManuallyHint.dismiss()
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as the Activity Result API requires. Only RESULT_OK reruns doExtra to
     * show the loading state; the fresh data then comes from onResume.
     */
    private val launchInputBp =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            doExtra()
        }

    /**
     * Built lazily, so the popup view is only inflated when the hint is first shown.
     */
    internal val recordManuallyHint: PopupWindowExt by lazy {
        createPopupWindow(R.layout.view_pop_record_manually_hint)
    }

    override fun onResume() {
        super.onResume()
        // The section results are read with tryAwait, which gives null on failure. A failed list
        // therefore only hides its own section, while other exceptions in this block go to
        // errorBlock.
        rxLifeScope.execute(executeBlock = {
            val healthRiskCardInfoDef = getHealthRiskCardInfo("BloodPressure")
            val subModuleDef = getSubModule(moduleCode = "BloodPressure")
            val moduleArticleDef = getModuleArticle(moduleCode = "BloodPressure")
            val moduleEvaluationDef = getEvaluationList(moduleCode = "BloodPressure")
            val controlTarget = getControlTarget("bp")
            val bpGoalTarget = controlTarget?.targetData
            // the target is stored as "systolic/diastolic"
            if (controlTarget == null || bpGoalTarget.isNullOrEmpty() || bpGoalTarget.contains("/").not()) {
                // The goal panel and its title are hidden when there is no target, the target is
                // empty, or it has no slash.
                findViewById<TextView>(R.id.bpControlGoalTitle).gone()
                findViewById<View>(R.id.bpControlGoalLayout).gone()
            } else {
                findViewById<TextView>(R.id.bpControlGoalTitle).visible()
                findViewById<View>(R.id.bpControlGoalLayout).visible()
                // A target of "130/80" shows 130 as systolic and 80 as diastolic, each followed by
                // targetDataUnit. Parts are parsed as doubles and then truncated, so "135.5/85"
                // shows 135 and 85.
                val split = bpGoalTarget.split("/")
                findViewById<TextView>(R.id.bpGoalTitle).text = controlTarget.name
                // Index 1 of the split is the diastolic value and index 0 is the systolic value,
                // matching the stored order.
                findViewById<TextView>(R.id.diastolic).text =
                    "${split[1].toDoubleOrNull()?.toInt()} ${controlTarget.targetDataUnit}"
                findViewById<TextView>(R.id.systolic).text =
                    "${split[0].toDoubleOrNull()?.toInt()} ${controlTarget.targetDataUnit}"
            }
            setXtWarningCardInfo(this@BloodPressureDataSummaryXtActivity, healthRiskCardInfoDef)
            val subModules = subModuleDef?.tryAwait()
            // the last sub module is left out of the list
            subModules?.removeLastOrNull()
            adapter.setData(subModules)
            val evaluationTitleLayout =
                findViewById<LinearLayout>(R.id.evaluationTitleLayout)
            val evaluationList = findViewById<RecyclerView>(R.id.evaluationList)
            val evaluations = moduleEvaluationDef?.tryAwait()
            if (evaluations.isNullOrEmpty()) {
                // A null or empty result hides both the title row and the list, and a later
                // non-empty load shows them again.
                evaluationTitleLayout?.gone()
                evaluationList?.gone()
            } else {
                evaluationTitleLayout?.visible()
                evaluationList?.visible()
                evaluationAdapter.setData(evaluations)
            }
            val articleTitleLayout = findViewById<FrameLayout>(R.id.articleTitleLayout)
            val articleList = findViewById<RecyclerView>(R.id.articleRecyclerView)
            val articles = moduleArticleDef?.tryAwait()
            // The preview version keeps the article section hidden.
            if (articles.isNullOrEmpty() || SplashScreenActivity.isPreviewingVersion()) {
                articleTitleLayout?.gone()
                articleList?.gone()
            } else {
                articleTitleLayout?.visible()
                articleList?.visible()
                // setData runs only when articles exist and the preview check passes, so the
                // adapter keeps its previous items whenever the section is hidden.
                articleAdapter.setData(articles)
            }
            loadService.showSuccess()
        }, errorBlock = {
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }
}
