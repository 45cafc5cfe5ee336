/*
 * Builds and shows an AlertDialog from string resources, reached three ways: as a Context
 * extension that does the work, as a Fragment extension, and as a plain function that takes the
 * context first. The other two only forward their arguments to the Context extension. Each returns
 * the dialog already shown.
 */
package com.zenvolix.maiyue.tools

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zenvolix.maiyue.R

/**
 * A confirm dialog with the message. With a positiveAction it has a cancel button too, which runs
 * negativeAction; without one it only shows the message with an OK button.
 */
fun Context.newAlertDialog(
    @StringRes message: Int,
    positiveAction: (() -> Unit)? = null,
    negativeAction: (() -> Unit)? = null,
    @StringRes positiveText: Int = R.string.ok,
    @StringRes cancelText: Int = R.string.cancel,
): AlertDialog = AlertDialog.Builder(this).setMessage(message)
    .setPositiveButton(positiveText) { _, _ -> positiveAction?.invoke() }
    .apply { if (positiveAction != null) setNegativeButton(cancelText) { _, _ -> negativeAction?.invoke() } }
    .show()

/**
 * requireContext throws when the fragment is not attached, so call this only while it is.
 */
fun Fragment.newAlertDialog(
    @StringRes message: Int,
    positiveAction: (() -> Unit)? = null,
    negativeAction: (() -> Unit)? = null,
    @StringRes positiveText: Int = R.string.ok,
    @StringRes cancelText: Int = R.string.cancel,
): AlertDialog = requireContext().newAlertDialog(message, positiveAction, negativeAction, positiveText, cancelText)

/**
 * The JvmName keeps this apart from the Context extension, which has the same JVM signature
 * because its receiver becomes the first parameter.
 */
@JvmName("newAlertDialogWith")
fun newAlertDialog(
    context: Context,
    @StringRes message: Int,
    positiveAction: (() -> Unit)? = null,
    negativeAction: (() -> Unit)? = null,
    @StringRes positiveText: Int = R.string.ok,
    @StringRes cancelText: Int = R.string.cancel,
): AlertDialog = context.newAlertDialog(message, positiveAction, negativeAction, positiveText, cancelText)
