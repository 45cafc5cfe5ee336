package com.zenvolix.maiyue.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.jstudio.loadinglayout.LoadService
import kotlinx.coroutines.Job
import org.json.JSONObject

/** 1 for true, 0 for false, as the devices take switches. */
fun Boolean.getInt(): Int = if (this) 1 else 0

/** Turns backslash-u hex escapes back into their characters; other text is kept as it is. */
fun String.decodeUnicode(): String =
    Regex("\\\\u([0-9a-fA-F]{4})").replace(this) { it.groupValues[1].toInt(16).toChar().toString() }

fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (key, value) -> put(key, value ?: JSONObject.NULL) } }

val Job?.isRunning: Boolean get() = this?.isActive == true

/** Cancels the job unless it is null or already finished. */
fun Job?.safeCancel() {
    if (this?.isActive == true) cancel()
}

@JvmName("safeCancelJob")
fun safeCancel(job: Job?) = job.safeCancel()

/** Keeps the parents (a scroll view) from taking over the touches this view receives. */
@SuppressLint("ClickableViewAccessibility")
fun View.interceptParentEvent() = setOnTouchListener { v, event ->
    v.parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL)
    false
}

/** Gives every row a margin: 16 dp at the sides, 12 dp between rows. */
fun RecyclerView.addPaddingItemDecoration(horizontal: Int = 16.dp, vertical: Int = 12.dp) =
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(horizontal, if (parent.getChildAdapterPosition(view) == 0) vertical else 0, horizontal, vertical)
        }
    })

/**
 * Lets the content reach under a transparent status bar; darkText draws the bar's icons dark, for
 * light screens.
 */
@Suppress("DEPRECATION")
fun Activity.transparentStatusBar(darkText: Boolean) {
    window.statusBarColor = Color.TRANSPARENT
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            (if (darkText) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
}

@JvmName("transparentStatusBarOf")
fun transparentStatusBar(activity: Activity, darkText: Boolean) = activity.transparentStatusBar(darkText)

/** A tap on the list's error page shows the loading page and runs retry. */
fun LoadService<*>.setListRetry(retry: () -> Unit) {
    setCallBack(ListErrorCallback::class.java) { _, view ->
        view.setOnClickListener {
            showCallback(ListLoadingCallback::class.java)
            retry()
        }
    }
}
