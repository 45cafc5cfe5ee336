/*
 * Makes the text view a countdown. startTimer disables the view and shows the seconds left on each
 * tick, and reset, which also runs when the timer finishes, restores textBefore and enables the
 * view again.
 */
package com.zenvolix.maiyue.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "get code" button: startTimer counts down 60 seconds ("59s", "58s", ...) while disabled,
 * then shows the text before again and enables itself.
 */
class TimerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var textBefore: CharSequence = text
    private var timer: CountDownTimer? = null

    fun setTextBefore(text: String) {
        textBefore = text
        // While a countdown runs, the new text is only stored, so the countdown display is not
        // overwritten.
        if (timer == null) this.text = text
    }

    fun startTimer(seconds: Int = 60) {
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 999 rounds up, so 58400 ms left shows as "59s".
                text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() = reset()
        }.start()
    }

    fun reset() {
        timer?.cancel()
        timer = null
        text = textBefore
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops ticks from changing the text after the view has left the window.
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}
