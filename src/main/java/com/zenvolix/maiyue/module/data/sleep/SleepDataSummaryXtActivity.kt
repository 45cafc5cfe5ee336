/*
 * Shows a sleep health summary screen with a risk warning card, a list of sleep sub-modules,
 * evaluations and articles, all requested again on every resume. initialize connects three
 * adapters to their RecyclerViews and registers a LoadSir service. doExtra puts that service into
 * a loading state, and onResume switches it to success or error once the data is handled.
 * bindEvent attaches click handlers that use the adapters created in initialize, so initialize
 * must run before it. If the connected device does not support sleep, doExtra expands a hint after
 * a delay.
 */
package com.zenvolix.maiyue.module.data.sleep

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.data.EvaluationAdapter
import com.zenvolix.maiyue.module.data.RiskHistoryActivity
import com.zenvolix.maiyue.module.data.SubModuleAdapter
import com.zenvolix.maiyue.module.data.getEvaluationList
import com.zenvolix.maiyue.module.data.getHealthRiskCardInfo
import com.zenvolix.maiyue.module.data.getModuleArticle
import com.zenvolix.maiyue.module.data.getSubModule
import com.zenvolix.maiyue.module.data.setXtWarningCardInfo
import com.zenvolix.maiyue.module.data.spo2h.Spo2hDataSummaryActivity
import com.zenvolix.maiyue.module.evaluation.EvaluationActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.main.ArticleAdapter
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.coroutines.delay
import rxhttp.tryAwait

class SleepDataSummaryXtActivity : CommonActivity() {

    /**
     * Feeds the sleep sub-module list. Its items decide which detail screen a click opens.
     */
    private lateinit var adapter: SubModuleAdapter
    private lateinit var articleAdapter: ArticleAdapter
    private lateinit var evaluationAdapter: EvaluationAdapter
    /**
     * Wraps this activity's content so it can switch between loading, error and success layouts.
     * Its state is set in doExtra and onResume.
     */
    private lateinit var loadService: LoadService<*>

    override fun setViewLayout(): Int  = R.layout.activity_sleep_data_summary_xt

    override fun initialize() {
        // The app bar gets no elevation and a transparent background so it blends with the
        // transparent status bar set just below.
        findViewById<View>(R.id.appBar).elevation = 0f
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        transparentStatusBar(this, true)
        setAppBarTitle(R.string.sleeping_health)

        // Must be registered before doExtra calls showCallback on it, because it is lateinit and
        // would throw if still unset.
        loadService = LoadSir.getDefault().register(this)

        adapter = SubModuleAdapter(this)
        findViewById<RecyclerView>(R.id.sleepModuleList).adapter = adapter

        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter

        evaluationAdapter = EvaluationAdapter(this)
        findViewById<RecyclerView>(R.id.evaluationList).adapter = evaluationAdapter

        // The preview version hides the article section here, and onResume keeps it hidden even
        // when articles arrive.
        if (SplashScreenActivity.isPreviewingVersion()) {
            findViewById<FrameLayout>(R.id.articleTitleLayout).gone()
            findViewById<RecyclerView>(R.id.articleRecyclerView).gone()
        }
    }

    override fun doExtra() {
        loadService.showCallback(ListLoadingCallback::class.java)

        // The hint appears only when all three hold: the device is connected and ready, the user's
        // own info is showing, and the device does not support sleep.
        if (DeviceConfigMMKV.isConnectedDeviceReady && UserConfigMMKV.isShowingMyInfo && !DeviceConfigMMKV.isSupportSleep()) {
            rxLifeScope.launch {
                // The measurement below uses the parent's width. If that width were still 0, the
                // measured height would not reflect the wrapped text.
                delay(1500)
                // Expand the "sleep not supported" hint from zero height
                findViewById<TextView>(R.id.isSupportSleepText).apply {
                    // The hint is measured at its parent's width before its height is forced to 0,
                    // so targetHeight holds the full wrapped height to grow towards.
                    measure(
                        View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val targetHeight = measuredHeight
                    // The height starts at 0 so the hint can grow from nothing once it becomes
                    // visible.
                    layoutParams.height = 0
                    visibility = View.VISIBLE

                    val expandAnimation = object : Animation() {
                        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                            // At the last frame the height becomes WRAP_CONTENT instead of a fixed
                            // pixel count, so later text changes still fit. Before that it scales
                            // linearly: with a target of 96 px, time 0.5 gives 48 px.
                            layoutParams.height = if (interpolatedTime == 1f) {
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            } else {
                                (targetHeight * interpolatedTime).toInt()
                            }
                            requestLayout()  // 确保动画更新
                        }

                        // Tells the animation framework that this animation changes the view's
                        // layout bounds and not just how it is drawn.
                        override fun willChangeBounds(): Boolean = true
                    }
                    // The duration works out to about 1 ms per dp of height. For example, 96 px at
                    // density 3 gives 32 dp and so 32 ms.
                    expandAnimation.duration = (targetHeight / context.resources.displayMetrics.density).toLong()
                    startAnimation(expandAnimation)
                    expandAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {}
                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                }
            }
        }
    }

    override fun bindEvent() {

        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }

        findViewById<LinearLayout>(R.id.xTHealthCardLevLayout).setOnClickListener {
            // Opens the risk history filtered to the same "Sleep" type that onResume loads.
            RiskHistoryActivity.showRiskByType(this@SleepDataSummaryXtActivity, "Sleep")
        }

        findViewById<MaterialButton>(R.id.functionButton).setOnClickListener {
            DeviceScanQRCodeActivity.scanAndBindDirectly(this@SleepDataSummaryXtActivity)
        }

        adapter.setOnItemClickBlock { v, p, a ->
            val  subModuleBean = adapter.getItem(p)
            // An item without recorded data falls back to the current time. In that case
            // isShowingData is false, so the detail screen is told there is nothing recorded to
            // show.
            val recordTime = subModuleBean.itemData?.recordTime ?: System.currentTimeMillis()
            val isShowingData = subModuleBean.itemData != null
            // Each known item type opens its own detail screen with the same two arguments.
            // Unknown types are ignored.
            when(subModuleBean.itemDict.itemType) {
                "sleep_gesture" -> {
                    SleepActivityGestureActivity.showContent(this, isShowingData, recordTime)
                }
                "sleep_spo2" -> {
                    Spo2hDataSummaryActivity.showContent(this, isShowingData, recordTime)
                }
                "sleep" -> {
                    SleepDurationDataActivity.showContent(this, isShowingData, recordTime)
                }
                "sleep_apnea" -> {
                    SleepApneaDataActivity.showContent(this, isShowingData, recordTime)
                }

                "sleep_hypoxia" -> {
                    SleepHypoxiaDataActivity.showContent(this, isShowingData, recordTime)
                }

                "sleep_respiratory" -> {
                    SleepRespiratoryRateDataActivity.showContent(this, isShowingData, recordTime)
                }

                "cardiac_load" -> {
                    SleepCardiacLoadActivity.showContent(this, isShowingData, recordTime)
                }

                else -> {
                    // NO-OP
                }
            }
        }



        findViewById<TextView>(R.id.moreEvaluations).setOnClickListener {
            startActivity(Intent(this,EvaluationActivity::class.java))
        }

        evaluationAdapter.setOnItemClickBlock{ _, p, _ ->
            val evaluation = evaluationAdapter.getItem(p)
            val title = evaluation.title
            val questionnaire = evaluation.params?.questionnaire
            // The evaluation opens only if both title and questionnaire are present, even though
            // only the questionnaire is passed on.
            if(title != null && questionnaire != null)
                ShowWebActivity.showEvaluationDetail(this, questionnaire)
        }

        findViewById<TextView>(R.id.moreArticle).setOnClickListener{
            ShowWebActivity.showDiscoverHome(this)
        }

        articleAdapter.setOnItemClickBlock { _, p, _ ->
            val article = articleAdapter.getItem(p)
            // Content type 0 opens an in-app article by its id, and type 1 loads an external link
            // under a fixed title. Any other type, or a missing id or link, does nothing.
            if(article.contentType == 0
                && !article.articleDuid.isNullOrEmpty()){
                ShowWebActivity.showArticleByDuid(this, article.articleDuid!!)
            }else if(article.contentType == 1
                && !article.link.isNullOrEmpty()){
                ShowWebActivity.loadUrl(this, article.link!!, forString(R.string.article_detail))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        rxLifeScope.execute({
            // All four requests are created before any of them is awaited. Each result is then
            // handled in turn: risk card, sub-modules, evaluations, articles.
            val hazardDeferred = getHealthRiskCardInfo("Sleep")
            val subModuleBeanListDeferred = getSubModule("Sleep")
            val evaluationListDeferred = getEvaluationList("Sleep")
            val articleListDeferred = getModuleArticle("Sleep")
            setXtWarningCardInfo(this@SleepDataSummaryXtActivity, hazardDeferred)
            // tryAwait gives null instead of throwing when a request fails. The list then stays
            // null and is passed to the adapter as-is.
            val subModuleBeans = subModuleBeanListDeferred?.tryAwait()
            // Each of these three lookups removes only the first item with the matching type. If a
            // type appears twice, the later duplicates stay in the list.
            val sleepApneaSubModule = subModuleBeans?.firstOrNull { it.itemDict.itemType == "sleep_apnea" }
            if(sleepApneaSubModule != null){
                subModuleBeans.remove(sleepApneaSubModule)
            }
            val sleepActivityGestureSubModule = subModuleBeans?.firstOrNull { it.itemDict.itemType == "sleep_gesture" }
            if(sleepActivityGestureSubModule != null){
                subModuleBeans.remove(sleepActivityGestureSubModule)
            }
            val sleepHypoxiaSubModule = subModuleBeans?.firstOrNull { it.itemDict.itemType == "sleep_hypoxia" }
            if(sleepHypoxiaSubModule != null){
                subModuleBeans.remove(sleepHypoxiaSubModule)
            }
            adapter.setData(subModuleBeans)

            findViewById<ViewGroup?>(R.id.evaluationTitleLayout).also { evalLayout ->
                val evaluationList = evaluationListDeferred?.tryAwait()
                // A null (failed) or empty evaluation result hides both the evaluation title and
                // its list. Otherwise both are shown and filled.
                if(evaluationList.isNullOrEmpty()){
                    evalLayout?.gone()
                    findViewById<RecyclerView>(R.id.evaluationList)?.gone()
                } else {
                    evalLayout?.visible()
                    findViewById<RecyclerView>(R.id.evaluationList)?.visible()
                    evaluationAdapter.setData(evaluationList)
                }
            }

            findViewById<ViewGroup?>(R.id.articleTitleLayout).also { articleLayout ->
                val articleList = articleListDeferred?.tryAwait()
                // A failed or empty article result hides the article section, and the preview
                // version keeps it hidden. A non-empty result shows it otherwise.
                if(articleList.isNullOrEmpty() || SplashScreenActivity.isPreviewingVersion()){
                    articleLayout?.gone()
                    findViewById<RecyclerView>(R.id.articleRecyclerView)?.gone()
                } else {
                    articleLayout?.visible()
                    findViewById<RecyclerView>(R.id.articleRecyclerView)?.visible()
                    articleAdapter.setData(articleList)
                }
            }

            // Switches away from the loading layout set in doExtra, even if some of the lists came
            // back empty or null.
            loadService.showSuccess()
            // Queues a full refresh of the sub-module list through post, so it runs after the work
            // currently in progress.
            post { adapter.notifyDataSetChanged() }
        }, {
            // Runs when the block throws. It shows the error message and replaces the content with
            // the error layout.
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }

}
