package com.zenvolix.maiyue.module.launch

import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.module.home.navigateToHome
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.showErrorToast

/**
 * Last step of the profile: height (cm), weight (kg) and waist (cm, the m62 field); once saved
 * the app routes on to home.
 */
class SetPersonalInfo2Fragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_personal_info_2

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener { pop() }
        requireView().findViewById<View>(R.id.commit).setOnClickListener {
            val height = readValue(R.id.height) ?: return@setOnClickListener
            val weight = readValue(R.id.weight) ?: return@setOnClickListener
            val m62 = readValue(R.id.m62) ?: return@setOnClickListener
            rxLifeScope.launch {
                val activity = supportActivity as SetPersonalInfoActivity
                if (activity.updatePersonalInfo(hashMapOf("height" to height, "weight" to weight, "m62" to m62))) {
                    navigateToHome(activity)
                    activity.finish()
                }
            }
        }
    }

    /** The positive number typed into the field, or null after an error toast. */
    private fun readValue(id: Int): Double? {
        val value = requireView().findViewById<EditText>(id).text.toString().toDoubleOrNull()
        if (value == null || value <= 0) showErrorToast(forString(R.string.ple_input_correct_value))
        return value?.takeIf { it > 0 }
    }
}
