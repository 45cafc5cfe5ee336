// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by a registry): an ImageView that reports taps on
// the view and on the photo (as fractions of the photo's width and height); it does not zoom.
package com.github.chrisbanes.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

fun interface OnViewTapListener {
    fun onViewTap(view: View, x: Float, y: Float)
}

fun interface OnPhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var viewTap: OnViewTapListener? = null
    private var photoTap: OnPhotoTapListener? = null
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val bounds = drawable?.let { d -> RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()).also { imageMatrix.mapRect(it) } }
            if (bounds != null && bounds.contains(e.x, e.y)) {
                photoTap?.onPhotoTap(this@PhotoView, (e.x - bounds.left) / bounds.width(), (e.y - bounds.top) / bounds.height())
            } else viewTap?.onViewTap(this@PhotoView, e.x, e.y)
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setOnViewTapListener(listener: OnViewTapListener?) {
        viewTap = listener
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTap = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) = detector.onTouchEvent(event)
}
