package com.zenvolix.maiyue.module.launch

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.showErrorToast
import rxhttp.toParser

/**
 * Completes a new profile in two steps: gender and birthday, then height, weight and waist.
 */
class SetPersonalInfoActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun initialize() {
        if (findFragment(SetPersonalInfo1Fragment::class.java) == null)
            loadRootFragment(R.id.fragmentContainer, SetPersonalInfo1Fragment())
    }

    /**
     * Saves the given profile fields for the signed-in user; the reply is the updated user, which
     * replaces the stored one. Returns false, after an error toast, when the save fails.
     */
    suspend fun updatePersonalInfo(info: Map<String, Any?>): Boolean {
        showProgressDialog(R.string.operating)
        return try {
            val user = postRequest("/user/info/update", info + ("uid" to UserConfigMMKV.user?.uid))
                .toParser(object : ResultBodyDataParser<User>() {}).await()
            UserConfigMMKV.user = user
            true
        } catch (e: Throwable) {
            showErrorToast(e.getErrorMsg())
            false
        } finally {
            dismissProgressDialog()
        }
    }
}
