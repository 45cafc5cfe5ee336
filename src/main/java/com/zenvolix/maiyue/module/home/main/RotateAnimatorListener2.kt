package com.zenvolix.maiyue.module.home.main

import android.animation.Animator

/**
 * Placeholder listener: every callback is empty, so attaching it has no effect.
 */
class RotateAnimatorListener2 : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
