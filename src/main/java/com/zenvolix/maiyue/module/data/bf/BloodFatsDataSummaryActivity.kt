/*
 * Shows a blood-fats summary screen with a risk card, sub-module list, control target, evaluation
 * list and article list, and reloads all of them on every resume. initialize wraps the page in a
 * LoadSir LoadService and attaches the adapters. bindEvent wires the clicks. doExtra shows either
 * the loading state or a no-data prompt. onResume fetches five sources, fills the views, and then
 * swaps loading for content. The shared loadService's current callback is the state that links
 * these steps: the prompt, once shown, stays until one of its own buttons dismisses it.
 */
package com.zenvolix.maiyue.module.data.bf

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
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
import com.zenvolix.maiyue.loadsir.NoDataAndEvaluationCallback
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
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
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import rxhttp.tryAwait

class BloodFatsDataSummaryActivity : CommonActivity() {

    /**
     * Read from the "arg1" extra that showContent puts. It defaults to false when the activity is
     * started any other way, which leaves the no-data prompt possible.
     */
    private val hasData by lazy {
        intent.getBooleanExtra("arg1", false)
    }

    /**
     * Created in initialize and used by doExtra and onResume, so initialize must run before either
     * of them touches it.
     */
    lateinit var loadService: LoadService<Any>
    private lateinit var adapter: SubModuleAdapter
    private lateinit var evaluationAdapter: EvaluationAdapter
    private lateinit var articleAdapter: ArticleAdapter

    override fun initialize() {
        transparentStatusBar(this, true)
        findViewById<View>(R.id.appBar).elevation = 0f
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))

        setAppBarTitle(R.string.blood_fats)
        loadService = LoadSir.getDefault().register(this@BloodFatsDataSummaryActivity)
        // Fills in the shared no-data layout with blood-fats content. Both buttons record, for the
        // selected family, that the prompt was shown, so doExtra will not show it again for that
        // family.
        loadService.setCallBack(NoDataAndEvaluationCallback::class.java) { _, view ->
            view.findViewById<ImageView>(R.id.placeholderImage)
                .setImageResource(R.mipmap.img_no_blood_fats)
            view.findViewById<TextView>(R.id.title)
                .setText(R.string.blood_fats_empty)
            view.findViewById<TextView>(R.id.hint)
                .setText(R.string.evaluate_blood_fats_to_get_more_help)
            view.findViewById<TextView>(R.id.toEvaluateBs).setText(R.string.evaluate_blood_fats)
            // Evaluating opens evaluation 2L, the same one functionButton opens. It then calls
            // showSuccess, so the loaded content is already visible on return. The !! throws if no
            // family is selected.
            view.findViewById<View>(R.id.toEvaluateBs).setOnClickListener {
                UserConfigMMKV.setUserShownBloodFatsEvaluate(UserConfigMMKV.selectedFamilyId!!)
                ShowWebActivity.showEvaluationDetail(this@BloodFatsDataSummaryActivity, 2L)
                loadService.showSuccess()
            }
            // Declining only records the choice and reveals the content underneath, with no
            // navigation.
            view.findViewById<View>(R.id.notToEvaluateBsYet)
                .setOnClickListener {
                    UserConfigMMKV.setUserShownBloodFatsEvaluate(UserConfigMMKV.selectedFamilyId!!)
                    loadService.showSuccess()
                }
        }

        adapter = SubModuleAdapter(this@BloodFatsDataSummaryActivity)
        findViewById<RecyclerView>(R.id.bloodFatsModuleList).adapter = adapter

        evaluationAdapter = EvaluationAdapter(this@BloodFatsDataSummaryActivity)
        findViewById<RecyclerView>(R.id.evaluationList).adapter = evaluationAdapter

        articleAdapter =
            ArticleAdapter(null, this@BloodFatsDataSummaryActivity, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter

        // Hides the article section up front for the preview version. onResume checks the same
        // flag again, so loaded articles never reveal it.
        if (SplashScreenActivity.isPreviewingVersion()) {
            findViewById<FrameLayout>(R.id.articleTitleLayout).gone()
            findViewById<RecyclerView>(R.id.articleRecyclerView).gone()
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.appBarRightText).setOnClickListener {
            startActivity(Intent(this@BloodFatsDataSummaryActivity, InputBloodFatsActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.xTHealthCardLevLayout).setOnClickListener {
            RiskHistoryActivity.showRiskByType(this@BloodFatsDataSummaryActivity, "BloodLipids")
        }

        findViewById<MaterialButton>(R.id.functionButton).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this@BloodFatsDataSummaryActivity, 2L)
        }

        // Every sub-module item leads to the same history screen; the clicked position is ignored.
        adapter.setOnItemClickBlock { _, _, _ ->
            startActivity(Intent(this@BloodFatsDataSummaryActivity, BloodFatsHistoryActivity::class.java))
        }
        findViewById<TextView>(R.id.moreEvaluations).setOnClickListener {
            startActivity(Intent(this@BloodFatsDataSummaryActivity, EvaluationActivity::class.java))
        }
        // An item opens only when both its title and its questionnaire id are present. The title
        // is checked but not passed on.
        evaluationAdapter.setOnItemClickBlock { _, i, _ ->
            evaluationAdapter.getItem(i).let {
                val title = it.title
                val evaluationId = it.params?.questionnaire
                if (title == null || evaluationId == null) {
                    return@let
                }
                ShowWebActivity.showEvaluationDetail(
                    this@BloodFatsDataSummaryActivity,
                    evaluationId
                )
            }
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this@BloodFatsDataSummaryActivity)
        }
        // Dispatches by contentType. Type 0 with a non-empty duid opens the article by duid; type
        // 1 with a non-empty link loads that URL under the article-detail title. Any other type,
        // or a missing field, does nothing.
        articleAdapter.setOnItemClickBlock { _, i, _ ->
            articleAdapter.getItem(i).let {
                if (it.contentType == 0 && !it.articleDuid.isNullOrEmpty()) {
                    ShowWebActivity.showArticleByDuid(
                        this@BloodFatsDataSummaryActivity,
                        it.articleDuid!!
                    )
                    return@let
                }
                if (it.contentType == 1 && !it.link.isNullOrEmpty()) {
                    ShowWebActivity.loadUrl(
                        this@BloodFatsDataSummaryActivity,
                        it.link!!,
                        forString(R.string.article_detail)
                    )
                    return@let
                }
            }
        }
    }

    /**
     * Runs only the display-state decision; the data load itself is left to onResume.
     */
    override fun doExtra() {
        // Loading shows first. The end of the onResume block replaces it with the content unless
        // the no-data prompt below took its place.
        loadService.showCallback(ListLoadingCallback::class.java)
        // All three must hold for the prompt: not yet shown for this family, isShowingMyInfo set,
        // and no data passed in. For example, with hasData = true the loading state stays until
        // onResume replaces it with content.
        if (!UserConfigMMKV.hasUserShownBloodFatsEvaluate(UserConfigMMKV.selectedFamilyId!!)
            && UserConfigMMKV.isShowingMyInfo
            && !hasData
        ) {
            loadService.showCallback(NoDataAndEvaluationCallback::class.java)
            return
        }
    }

    companion object {
        /**
         * Starts this screen and carries hasData, which decides whether the first visit may show
         * the no-data prompt.
         */
        fun showContent(context: Context, hasData: Boolean) {
            context.startActivity(
                Intent(
                    context,
                    BloodFatsDataSummaryActivity::class.java
                ).also {
                    it.putExtra("arg1", hasData)
                })

        }
    }

    /**
     * Reloading here refreshes the page each time it comes back to the front, for example after
     * adding a reading in InputBloodFatsActivity.
     */
    override fun onResume() {
        super.onResume()
        rxLifeScope.execute({
            val riskReq = getHealthRiskCardInfo("BloodLipids")
            val subModuleReq = getSubModule("BloodLipids")
            val targetInfo = getControlTarget("blood_fat")
            val articleReq = getModuleArticle("BloodLipids")
            val evaluationReq = getEvaluationList("BloodLipids")

            // setXtWarningCardInfo fills the risk card and returns it. The evaluate button appears
            // only when that card has risks: a null card or an empty riskList gives isNullOrEmpty
            // true, so the button is GONE.
            val riskCard = setXtWarningCardInfo(this@BloodFatsDataSummaryActivity, riskReq)
            findViewById<MaterialButton>(R.id.functionButton).setText(R.string.evaluate_blood_fats)
            findViewById<MaterialButton>(R.id.functionButton).visibility =
                if (riskCard?.riskList.isNullOrEmpty().not()) View.VISIBLE
                else View.GONE

            // The target title, layout and source tip share one visibility, so all three are shown
            // or hidden together depending on whether targetInfo is null.
            findViewById<TextView>(R.id.targetTitle).visibility =
                if (targetInfo != null) View.VISIBLE
                else View.GONE
            findViewById<LinearLayout>(R.id.targetLayout).visibility =
                if (targetInfo != null) View.VISIBLE
                else View.GONE
            findViewById<TextView>(R.id.targetFromTip).visibility =
                if (targetInfo != null) View.VISIBLE
                else View.GONE

            // Renders as two lines, the target's name and then its targetData.
            targetInfo?.let {
                findViewById<TextView>(R.id.targetContent).text =
                    "${it.name}\n${it.targetData}"
            }

            // A null from the request or from tryAwait is handed to the adapter as is.
            adapter.setData(subModuleReq?.tryAwait())

            // A null or empty evaluation list hides both the section title and the list. Any items
            // show both and replace the adapter data.
            findViewById<ViewGroup>(R.id.evaluationTitleLayout).let { vg ->
                findViewById<RecyclerView>(R.id.evaluationList).let { rv ->
                    val list = evaluationReq?.tryAwait()
                    if (list.isNullOrEmpty()) {
                        vg?.gone()
                        rv?.gone()
                    } else {
                        vg?.visible()
                        rv?.visible()
                        evaluationAdapter.setData(list)
                    }
                }
            }

            findViewById<ViewGroup>(R.id.articleTitleLayout).let { vg ->
                findViewById<RecyclerView>(R.id.articleRecyclerView).let { rv ->
                    val list = articleReq?.tryAwait()
                    // Articles follow the same rule: nothing usable hides the title and the list
                    // together, and the preview version keeps them hidden.
                    if (list.isNullOrEmpty() || SplashScreenActivity.isPreviewingVersion()) {
                        vg?.gone()
                        rv?.gone()
                    } else {
                        vg?.visible()
                        rv?.visible()
                        articleAdapter.setData(list)
                    }
                }
            }

            // The loading state, or the error state of an earlier failed refresh, is dismissed. If
            // doExtra switched to the no-data prompt, it stays up and this refresh does not replace it.
            if (loadService.currentCallback != NoDataAndEvaluationCallback::class.java) {
                loadService.showSuccess()
            }
        }, {
            // Any error thrown inside the block lands here: its message is shown as a toast and
            // the error state replaces whatever was showing, the prompt included. The next
            // successful resume then clears the error through the check above.
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }

    /**
     * Layout inflated for this screen. It must contain every view id looked up by findViewById
     * above.
     */
    override fun setViewLayout(): Int {
        return R.layout.activity_blood_fats_summary
    }
}
