// Stand-in for ElasticViews (com.skydoves.elasticviews, not served by a registry): a button that shrinks a little while
// pressed.
package com.skydoves.elasticviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class ElasticButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        val scale = if (pressed) 0.9f else 1f
        scaleX = scale
        scaleY = scale
    }
}
