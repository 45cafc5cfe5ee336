// Stand-in for the loadinglayout library (com.jstudio.loadinglayout, LoadSir-style, not served by a registry):
// puts a loading, error or empty layer over an activity's content or a view.
package com.jstudio.loadinglayout

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** A state layer: the layout it shows. */
abstract class Callback {
    abstract fun onCreateView(): Int
}

/** The state in which the target itself shows. */
class SuccessCallback : Callback() {
    override fun onCreateView() = 0
}

fun interface Transport {
    fun order(context: Context, view: View)
}

class LoadSir private constructor() {
    private val callbacks = LinkedHashMap<Class<out Callback>, Callback>()
    private var defaultCallback: Class<out Callback>? = null

    companion object {
        private val instance = LoadSir()

        @JvmStatic
        fun getDefault() = instance
    }

    fun addCallback(callback: Callback) = apply { callbacks[callback.javaClass] = callback }
    fun setDefaultCallback(cls: Class<out Callback>) = apply { defaultCallback = cls }

    /** Wraps an Activity's content view or any View; shows the default callback, if one is set. */
    fun register(target: Any): LoadService<Any> {
        val view = if (target is Activity) target.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) else target as View
        val parent = view.parent as ViewGroup
        val index = parent.indexOfChild(view)
        val params = view.layoutParams
        parent.removeView(view)
        val layout = FrameLayout(view.context)
        parent.addView(layout, index, params)
        layout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return LoadService<Any>(layout, view, callbacks).apply { defaultCallback?.let { showCallback(it) } }
    }
}

class LoadService<out T> internal constructor(
        private val layout: FrameLayout,
        private val content: View,
        private val callbacks: Map<Class<out Callback>, Callback>
) {
    private val views = HashMap<Class<out Callback>, View>()
    var currentCallback: Class<out Callback> = SuccessCallback::class.java
        private set

    private fun viewOf(cls: Class<out Callback>): View = views.getOrPut(cls) {
        val callback = callbacks[cls] ?: cls.newInstance()
        LayoutInflater.from(layout.context).inflate(callback.onCreateView(), layout, false)
    }

    /** Lets the caller set up the layer's views, e.g. texts and buttons. */
    fun setCallBack(cls: Class<out Callback>, transport: Transport) = apply { transport.order(layout.context, viewOf(cls)) }

    fun showCallback(cls: Class<out Callback>) {
        if (cls == SuccessCallback::class.java) return showSuccess()
        val view = viewOf(cls)
        views.values.forEach { if (it !== view) layout.removeView(it) }
        if (view.parent == null) layout.addView(view)
        content.visibility = View.INVISIBLE
        currentCallback = cls
    }

    fun showSuccess() {
        views.values.forEach { layout.removeView(it) }
        content.visibility = View.VISIBLE
        currentCallback = SuccessCallback::class.java
    }
}
