/*
 * Collects the user's gender and birthday as the first onboarding step. `initCalendarWheel` builds
 * a day-month-year wheel inside `datePickerLayout` and stores it in `mTpv`. That must happen
 * before `doExtra` or the next button touches the lateinit field. Gender taps only update `gender`
 * and the highlight. The next button asks the wheel to return its date, which sends sex and
 * birthday through the host activity's `updatePersonalInfo`. Only a true result moves on to
 * `SetPersonalInfo2Fragment`.
 */
package com.zenvolix.maiyue.module.launch

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.rxLifeScope
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.changeTimeToStamp
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.interceptParentEvent
import com.contrarywind.view.WheelView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import java.util.Calendar
import java.util.Date

/***
年龄、男女选择界面
*/
class SetPersonalInfo1Fragment : CommonFragment() {

    private lateinit var mTpv:TimePickerView
    val setPersonalInfoActivity by lazy {
        getSupportActivity() as SetPersonalInfoActivity
    }

    /**
     * 2 means no choice yet; only 0 (female) and 1 (male) let the next button submit.
     */
    var gender = 2


    override fun initialize() {
        //设置CollapsingToolBarLayout扩展状态下的页面Title的左边距
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).expandedTitleMarginStart = UIKit.dp2px(getSupportActivity(), 30)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).title = getString(R.string.complete_information)
        // The lambda runs when `returnData` fires on the wheel, not on every wheel scroll.
        initCalendarWheel { date ->
            rxLifeScope.launch {
                // Suspends inside `rxLifeScope`; a false result leaves the user on this page. The
                // birthday is sent as a day string such as "1980-02-01".
                if (setPersonalInfoActivity.updatePersonalInfo(hashMapOf("sex" to gender,
                        "birthday" to TimeKit.toPatternString(date, "yyyy-MM-dd")))) {
                    start(SetPersonalInfo2Fragment())
                }
            }
        }

    }

    override fun bindEvent() {

        requireView().findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener {
            // The left app bar button signs out rather than going back.
            CommonApp.obtain<App>().onSignOut()
        }

        requireView().findViewById<View>(R.id.oneStepLeft).setOnClickListener {
            if (gender == 0 || gender == 1) {
                // Makes the picker hand its current wheel date to the callback given in
                // `initialize`.
                mTpv.returnData()
            } else {
                ToastKit.show(R.string.please_choose_your_gender)
            }
        }

        requireView().findViewById<View>(R.id.maleLayout).setOnClickListener {
            changeGender(true)
        }

        requireView().findViewById<View>(R.id.femaleLayout).setOnClickListener {
            changeGender(false)
        }

    }

    override fun doExtra() {

        // With no stored user the wheel keeps the current date set when it was built.
        UserConfigMMKV.user?.apply {
            var instance = Calendar.getInstance()
            if (birthday!=null) {
                // A stored "yyyy-MM-dd" birthday is turned into millis so the wheel opens on it.
                instance.timeInMillis = changeTimeToStamp(birthday,"yyyy-MM-dd")
            } else {
                // `Calendar` months are zero-based, so this is 1 February 1980.
                instance.set(1980,1, 1)
            }
            mTpv.setDate(instance)
        }

    }

    private fun changeGender(isMan: Boolean) {
        if (isMan) {
            gender = 1
            requireView().findViewById<ImageView>(R.id.maleImage).setBackgroundResource(R.drawable.theme_active_r20_w2)
            requireView().findViewById<ImageView>(R.id.maleImage).setAlpha(1f)
            requireView().findViewById<ImageView>(R.id.femaleImage).setBackgroundResource(R.drawable.no_focus_disable_r20_w2)
            requireView().findViewById<ImageView>(R.id.femaleImage).setAlpha(0.5f)
        } else {
            gender = 0
            requireView().findViewById<ImageView>(R.id.femaleImage).setBackgroundResource(R.drawable.theme_active_r20_w2)
            requireView().findViewById<ImageView>(R.id.femaleImage).setAlpha(1f)
            requireView().findViewById<ImageView>(R.id.maleImage).setBackgroundResource(R.drawable.no_focus_disable_r20_w2)
            requireView().findViewById<ImageView>(R.id.maleImage).setAlpha(0.5f)
        }

        // When the content cannot scroll further down, the app bar and scroll position are left as
        // they are.
        if (!requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).canScrollVertically(1)) {
            return
        }

        // Collapsing the bar and scrolling to the next button's bottom brings the date wheel and
        // button into view after a gender tap.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0,requireView().findViewById<TextView>(R.id.oneStepLeft).bottom)
    }

    private fun initCalendarWheel(onSelectedDate: (date: Date) -> Unit) {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // Despite its name this is the earliest allowed date; with `setRangDate(endDate,
        // startDate)` the range is 1 January 1900 up to today.
        endDate.set(1900, 0, 1)

        // The flags enable only the year, month and day columns, with blank unit labels. Each
        // child of the `timepicker` row gets `interceptParentEvent` so the wheels sit inside the
        // scrolling page.
        val mTpb = TimePickerBuilder(context
        ) { date, _ -> onSelectedDate(date) }.setLayoutRes(R.layout.view_picker_view_2
        ) { v ->
            v.findViewById<LinearLayout>(R.id.timepicker).forEach { view ->
                view.interceptParentEvent()
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setContentTextSize(20)
            .setTitleSize(15)
            .setSubCalSize(15)
            .isCenterLabel(false)
            .setDate(startDate)
            .isDialog(false)
            .setRangDate(endDate, startDate)
            .setOutSideCancelable(false)
            .setDecorView(requireView().findViewById<ViewGroup>(R.id.datePickerLayout))
            .setOutSideColor(forColor(R.color.transparent))
            .setBgColor(forColor(R.color.transparent))
            .setDividerType(WheelView.DividerType.FILL)
        // It is embedded in `datePickerLayout` rather than shown as a dialog.
        mTpv = mTpb.build()
        // It is shown at once without animation.
        mTpv.show(false)
        // Back key and outside taps cannot dismiss it, so the wheel stays on the page.
        mTpv.setKeyBackCancelable(false)
        // consume clicks on the picker container
        mTpv.dialogContainerLayout.setOnClickListener {}
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_personal_info_1
    }
}
