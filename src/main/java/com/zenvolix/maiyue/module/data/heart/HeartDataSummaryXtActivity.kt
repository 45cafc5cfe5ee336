/*
 * Builds a heart-health summary screen from four parts: a risk warning card, a grid of heart
 * sub-modules, an evaluation list and an article list, the last three each with its own adapter.
 * initialize sets up the transparent app bar and attaches the adapters to their lists, and
 * bindEvent routes taps to detail screens or web pages. doExtra shows the loading view. Each
 * onResume fetches the four "Heart" results in a lifecycle-bound scope, fills the adapters, and
 * shows or hides sections depending on whether data came back. It then switches the page to
 * success, or to the error view with a toast.
 */
package com.zenvolix.maiyue.module.data.heart

import android.content.Intent
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.data.EvaluationAdapter
import com.zenvolix.maiyue.module.data.RiskHistoryActivity
import com.zenvolix.maiyue.module.data.SubModuleAdapter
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
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.android.synthetic.main.activity_heart_data_summary_xt.*
import rxhttp.tryAwait

class HeartDataSummaryXtActivity : CommonActivity() {

    /**
     * Assigned in initialize, then used by doExtra and every onResume, so registration must come
     * before either runs or the lateinit access throws.
     */
    private lateinit var loadService: LoadService<Any>

    override fun setViewLayout(): Int {
        return R.layout.activity_heart_data_summary_xt
    }

    private lateinit var adapter: SubModuleAdapter
    private lateinit var articleAdapter: ArticleAdapter
    private lateinit var evaluationAdapter: EvaluationAdapter

    override fun initialize() {
        appBar.elevation = 0f
        appBar.setBackgroundColor(forColor(R.color.transparent))
        transparentStatusBar(this, true)
        setAppBarTitle(R.string.heart_health)
        setAppBarOptionButton(R.drawable.ic_info)
        loadService = LoadSir.getDefault().register(this)
        adapter = SubModuleAdapter(this)
        heartModuleList.adapter = adapter

        // Starts with no data; onResume fills the list through setData once the articles arrive.
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        articleRecyclerView.adapter = articleAdapter

        // 测评列表的适配器
        evaluationAdapter = EvaluationAdapter(this)
        evaluationList.adapter = evaluationAdapter

        // In preview mode, the article section and the feature-service entry are hidden from the
        // start. onResume hides the article parts again but never shows the feature-service
        // layout.
        if (SplashScreenActivity.isPreviewingVersion()) {
            UIKit.gone(articleTitleLayout)
            UIKit.gone(articleRecyclerView)
            UIKit.gone(xintaiFeatureServiceLayout)
        }
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            onBackPressedSupport()
        }
        appBarRightButton.setOnClickListener {
            ShowWebActivity.loadUrl(this,"https://news.vendor.example/news/detail.html?articleDuid=b3ba49df93d04a2a8824bc445ff778fa")
        }

        // 查看风险测评历史记录
        xTHealthCardLevLayout.setOnClickListener {
            RiskHistoryActivity.showRiskByType(this,"Heart")
        }

        functionButton.setOnClickListener {
            DeviceScanQRCodeActivity.scanAndBindDirectly(this)
        }

        xintaiFeatureServiceLayout.setOnClickListener {
            HeartEcgDataRecordListActivity.showListByType(this,"")
        }

        // Routing depends only on the item's itemType, so any other type does nothing on tap. For
        // hrv and rate, an item with no itemData passes false plus the current time. For example,
        // a rate card with no reading opens HeartRateDataActivity with false and
        // System.currentTimeMillis(). ppg passes a null time instead.
        adapter.setOnItemClickBlock { _, position, _ ->
            when(adapter.getItem(position).itemDict.itemType){
                "heart_ecg" -> {
                    startActivity(Intent(this,HeartEcgSummaryXtActivity::class.java))
                }
                "heart_hrv" -> {
                    val item = adapter.getItem(position)
                    HeartHrvDataActivity.showContext(this,item.itemData != null, item.itemData?.recordTime?:System.currentTimeMillis())
                }
                "heart_ppg" -> {
                    val item = adapter.getItem(position)
                    HeartPpgDataXtActivity.showContent(this,item.itemData != null, item.itemData?.recordTime)
                }
                "heart_rate" -> {
                    val item = adapter.getItem(position)
                    HeartRateDataActivity.showContent(this,item.itemData != null, item.itemData?.recordTime?:System.currentTimeMillis())
                }
            }
        }

        moreEvaluations.setOnClickListener {
            startActivity(Intent(this,EvaluationActivity::class.java))
        }

        // 点击后，打开网页
        evaluationAdapter.setOnItemClickBlock { _, position, _ ->
            evaluationAdapter.getItem(position).params?.questionnaire?.also {survey->
                ShowWebActivity.showEvaluationDetail(this, survey)
            }
        }

        moreArticle.setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }

        // contentType 0 opens an in-app article by its duid, and 1 loads its link under the
        // article-detail title. Other types, or an empty duid or link, are ignored. The preceding
        // isNullOrEmpty checks are what make the !! calls hold.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            articleAdapter.getItem(position).also { article ->
                if (article.contentType == 0 &&
                        article.articleDuid.isNullOrEmpty().not()) {
                    ShowWebActivity.showArticleByDuid(this, article.articleDuid!!)
                } else if (article.contentType == 1 &&
                        article.link.isNullOrEmpty().not()) {
                    ShowWebActivity.loadUrl(this, article.link!!, forString(R.string.article_detail))
                }
            }
        }
    }

    override fun doExtra() {
        // The loading view is set only here. Later onResume refreshes keep showing the current
        // content until success or error replaces it.
        loadService.showCallback(ListLoadingCallback::class.java)
    }

    // 每次回到前台，都重新加载数据
    override fun onResume() {
        super.onResume()
        // The first block does the loading. The second receives any error it throws and shows that
        // error's message plus the list error view.
        rxLifeScope.execute({
            val riskCardDeferred = getHealthRiskCardInfo("Heart")
            val subModuleDeferred = getSubModule("Heart")
            val evaluationDeferred = getEvaluationList("Heart")
            val articleDeferred = getModuleArticle("Heart")
            setXtWarningCardInfo(this@HeartDataSummaryXtActivity, riskCardDeferred)
            // rxhttp's tryAwait returns null when a request fails, and the ?. also covers a null
            // deferred. A failed section is therefore emptied or hidden rather than sending the
            // whole page to the error view.
            adapter.setData(subModuleDeferred?.tryAwait())
            val evaluations = evaluationDeferred?.tryAwait()
            if(evaluations.isNullOrEmpty()){
                // The ?.let guards allow for the synthetic view lookup returning null, for example
                // if the layout is gone by the time the request completes.
                evaluationTitleLayout?.let { UIKit.gone(it) }
                evaluationList?.let { UIKit.gone(it) }
            }
            else{
                evaluationTitleLayout?.let { UIKit.visible(it) }
                evaluationList?.let { UIKit.visible(it) }
                // Data is set only after the section is made visible. An empty or null result
                // leaves the previous adapter contents in place, just hidden.
                evaluationAdapter.setData(evaluations)
            }
            val articles = articleDeferred?.tryAwait()
            // The preview version keeps the article section hidden.
            if(articles.isNullOrEmpty() || SplashScreenActivity.isPreviewingVersion()){
                articleTitleLayout?.let { UIKit.gone(it) }
                articleRecyclerView?.let { UIKit.gone(it) }
            }
            else{
                articleTitleLayout?.let { UIKit.visible(it) }
                articleRecyclerView?.let { UIKit.visible(it) }
                articleAdapter.setData(articles)
            }
            // Success comes only after every await above, so on the first load the loading view
            // stays up until the slowest section returns.
            loadService.showSuccess()
        }, {
            // Reached by errors that tryAwait does not absorb, such as a failure inside
            // setXtWarningCardInfo or an adapter's setData.
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })

    }
}
