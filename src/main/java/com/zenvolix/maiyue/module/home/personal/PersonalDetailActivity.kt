/*
 * Shows the signed-in user's nickname and birthday and lets the user pick an avatar image. The
 * text follows UserConfigMMKV.liveUser, so it refreshes whenever the stored user changes. A tap on
 * the avatar goes through selectPhotoWithPermissionCheck, and this activity forwards the
 * permission results to it.
 */
package com.zenvolix.maiyue.module.home.personal

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.showErrorToast

/**
 * The signed-in user's profile; tapping the avatar picks a new photo once camera and storage are
 * granted.
 */
class PersonalDetailActivity : CommonActivity() {

    private val avatar: ImageView get() = findViewById(R.id.avatar)

    override fun setViewLayout() = R.layout.activity_personal_detail

    override fun initialize() {
        setAppBarTitle(getString(R.string.personal_info))
        UserConfigMMKV.liveUser.observe(this) {
            // A null user clears both fields.
            findViewById<TextView>(R.id.nickName).text = it?.nickName
            findViewById<TextView>(R.id.birthday).text = it?.birthday
        }
    }

    override fun bindEvent() = avatar.setOnClickListener { selectPhotoWithPermissionCheck() }

    fun selectPhoto() = startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO)

    fun onShowRationale() = showErrorToast(getString(R.string.photo_permission_rationale))

    fun onPermissionDenied() = showErrorToast(getString(R.string.photo_permission_denied))

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the request code and grant results to the two-argument overload used by the
        // permission check.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the photo request changes the image. The picked uri is shown
        // in place and is not uploaded here.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) avatar.setImageURI(data?.data)
    }

    private companion object {
        const val REQUEST_PHOTO = 20
    }
}
