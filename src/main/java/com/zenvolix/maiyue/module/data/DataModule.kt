package com.zenvolix.maiyue.module.data

import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.Article
import com.zenvolix.maiyue.entity.DynamicCardInfo
import com.zenvolix.maiyue.entity.SubModule
import com.zenvolix.maiyue.entity.WarningCardInfo
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.ResKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * A questionnaire offered on a data hub; params.questionnaire is the id that opens it.
 */
data class Evaluation(val title: String?, val subTitle: String?, val params: Params?) {
    data class Params(val questionnaire: Long?)
}

/**
 * A control goal of one item: targetData is "sbp/dbp" for bp, "lower~upper" for bmi.
 */
data class ControlTarget(val name: String?, val targetData: String?, val targetDataUnit: String?)

/**
 * The selected family member's uid with the given pairs, or null when no member is selected.
 */
internal fun familyParams(vararg pairs: Pair<String, Any?>): HashMap<String, Any?>? {
    val uid = UserConfigMMKV.selectedFamilyId ?: return null
    return hashMapOf("uid" to uid, *pairs)
}

/** A GET whose reply is kept, so a failed request shows the last data. */
internal fun getCached(path: String, params: Map<String, Any?>) =
    getRequest(path, params, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)

/** The risk card of one module (item: "BloodLipids", "Heart", ...). */
suspend fun CoroutineScope.getHealthRiskCardInfo(item: String): Deferred<WarningCardInfo?>? =
    familyParams("item" to item)?.let {
        getCached("/measure/module/getHealthBox", it).toParser(object : ResultBodyDataParser<WarningCardInfo>() {}).async(this)
    }

/** The sub-module rows of one module, each with its latest data. */
suspend fun CoroutineScope.getSubModule(moduleCode: String): Deferred<MutableList<SubModule>>? =
    familyParams("moduleCode" to moduleCode)?.let {
        getCached("/measure/module/getSubModules", it).toParser(object : ResultBodyDataParser<MutableList<SubModule>>() {}).async(this)
    }

suspend fun CoroutineScope.getEvaluationList(moduleCode: String): Deferred<List<Evaluation>>? =
    familyParams("moduleCode" to moduleCode)?.let {
        getCached("/questionnaire/module/list", it).toParser(object : ResultBodyArrayParser<Evaluation>() {}).async(this)
    }

suspend fun CoroutineScope.getModuleArticle(moduleCode: String): Deferred<List<Article>>? =
    familyParams("moduleCode" to moduleCode, "pageSize" to 3)?.let {
        getCached("/find/article/list/module/article", it).toParser(object : ResultBodyArrayParser<Article>() {}).async(this)
    }

suspend fun CoroutineScope.getDynamicBoxCardInfo(moduleCode: String): Deferred<List<DynamicCardInfo>>? =
    familyParams("moduleCode" to moduleCode)?.let {
        getCached("/measure/module/getDynamicBox", it).toParser(object : ResultBodyArrayParser<DynamicCardInfo>() {}).async(this)
    }

/** The control goal of one item ("blood_fat", "bp", "bmi"), or null when none is set or the request fails. */
suspend fun getControlTarget(itemCode: String): ControlTarget? = familyParams("itemCode" to itemCode)?.let {
    getCached("/user/control/target", it).toParser(object : ResultBodyDataParser<ControlTarget>() {}).tryAwait()
}

/**
 * Fills the hub's risk card from the awaited card and returns it; a failed request shows the
 * not-assessed state and gives null.
 */
suspend fun setXtWarningCardInfo(activity: Activity, deferred: Deferred<WarningCardInfo?>?): WarningCardInfo? {
    val info = deferred?.tryAwait()
    activity.findViewById<TextView>(R.id.xTHealthCardLevel).showRiskLevel(info)
    activity.findViewById<TextView>(R.id.xTHealthCardDate).text = info?.riskAssessmentDate
    activity.findViewById<TextView>(R.id.xTHealthCardContent).text = info?.riskInterpret
    return info
}

/**
 * NORMAL reads "no abnormal"; LOW, MIDDLE and HIGH list the risks; anything else (NONE, no card)
 * reads "--".
 */
fun TextView.showRiskLevel(info: WarningCardInfo?) {
    when (info?.healthStatus) {
        "NORMAL" -> {
            setText(R.string.no_abnormal)
            setTextColor(forColor(R.color.label_normal))
        }
        "LOW", "MIDDLE", "HIGH" -> {
            text = info.riskList.orEmpty().joinToString("; ")
            setTextColor(forColor(if (info.healthStatus == "HIGH") R.color.label_error else R.color.label_warning))
        }
        else -> {
            text = "--"
            setTextColor(ResKit.forAttrColor(context, R.attr.text_4))
        }
    }
}

/**
 * Opens what a dynamic box points at: jumpType 0 an article (params.articleDuid), 1 a web page
 * (params.link), 2 a questionnaire (params.questionnaire); other types open nothing.
 */
fun navigateFromJumpParams(context: Context, jumpType: Int?, params: Map<String, Any?>) {
    when (jumpType) {
        0 -> (params["articleDuid"] as? String)?.let { ShowWebActivity.showArticleByDuid(context, it) }
        1 -> (params["link"] as? String)?.let { ShowWebActivity.loadUrl(context, it, forString(R.string.article_detail)) }
        2 -> (params["questionnaire"] as? Number)?.let { ShowWebActivity.showEvaluationDetail(context, it.toLong()) }
    }
}
