/*
 * Draws an ImageSpan's drawable centred between the line's top and bottom.
 */
package com.zenvolix.maiyue.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/** An image in a text, centred on the line instead of sitting on the baseline. */
class CenterImageSpan : ImageSpan {
    constructor(context: Context, @DrawableRes resourceId: Int) : super(context, resourceId)
    /**
     * Drawable bounds that are already set are kept. Empty bounds get the drawable's intrinsic
     * size, since drawing uses the bounds.
     */
    constructor(drawable: Drawable) : super(drawable.apply {
        if (bounds.isEmpty) setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    })

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        // Save and restore keep the translate from shifting later drawing on the shared canvas.
        canvas.save()
        // With top 0, bottom 60 and a drawable 40 high, the image starts at y = (0 + 60 - 40) / 2
        // = 10.
        canvas.translate(x, (top + bottom - d.bounds.height()) / 2f)
        d.draw(canvas)
        canvas.restore()
    }
}
