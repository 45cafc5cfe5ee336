/*
 * Drives the area, year and time picker dialogs and the full-screen photo viewer inside an opened
 * home screen by sending touch events straight to their views. Region rows seeded in the shared
 * store form a three-level tree that the area picker loads level by level. Each pick is collected
 * through the dialog's callback and compared later. Every dialog is found afresh through picker(),
 * which returns the view of the latest dialog fragment, so lookups follow the order in which
 * dialogs are shown.
 */
package com.zenvolix.maiyue.home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.contrarywind.view.WheelView
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.AreaPickerDialogFragment
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.common.ShowPhotoActivity
import com.zenvolix.maiyue.common.TimePickerDialogFragment
import com.zenvolix.maiyue.common.YearPickerDialogFragment
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.module.home.HomeXtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

/** H15: the area, year and time pickers hand back what the wheels show; the full-screen photo closes on a tap. */
@RunWith(RobolectricTestRunner::class)
class PickersTest {
    /**
     * Drags the wheel by steps rows of 40 dp each: down at y 500, then move and up at 500 minus
     * steps times the row height in pixels. A positive count pulls the finger up and moves the
     * wheel forward: turn(2) on a year wheel at 2019 lands on 2021, and turn(-1) on an hour wheel
     * at 7 lands on 6. Every event is built with down time and event time 0.
     */
    private fun WheelView.turn(steps: Int) {
        val h = 40 * resources.displayMetrics.density
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f - steps * h, MotionEvent.ACTION_UP to 500f - steps * h))
            onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
    }

    /**
     * The view of the last CommonDialogFragment that the home screen's fragment manager holds,
     * which is the dialog shown most recently; last() throws if no such dialog is shown.
     */
    private fun HomeXtActivity.picker() = supportFragmentManager.fragments.filterIsInstance<CommonDialogFragment>().last().requireView()

    /**
     * Collects visible wheels depth first in child order, and the time step relies on that order
     * to take the hour before the minute. A hidden wheel is dropped, but a hidden group is still
     * searched, and any other leaf view yields an empty list.
     */
    private fun wheels(v: View): List<WheelView> =
        if (v is WheelView) listOf(v).filter { it.visibility == View.VISIBLE } else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun pickersReturnTheChosenValues() {
        // Every id and parent id is offset by the same base, which keeps the tree intact: North is
        // 7_000_011 under Aland at 7_000_001, and Alpha is 7_000_111 under North. Countries get a
        // null parent.
        val base = 7_000_000L
        for ((id, name, parent) in listOf(Triple(1L, "Aland", null), Triple(2L, "Borduria", null), Triple(11L, "North", 1L), Triple(12L, "South", 1L),
                Triple(21L, "East", 2L), Triple(111L, "Alpha", 11L), Triple(121L, "Beta", 12L), Triple(211L, "Gamma", 21L)))
            store.add("region", "id" to base + id, "name" to name, "parentId" to parent?.let { base + it })
        val home = openHome(newUser()).get()
        val chosen = ArrayList<String>()

        AreaPickerDialogFragment.show(home.supportFragmentManager) { c, p, city -> chosen += "${c.name}/${p.name}/${city.name}" }
        // One city on the wheel means the cascade has loaded the first country and its first
        // province, so confirming now yields Aland/North/Alpha.
        waitFor("cities") { home.picker().findViewById<WheelView>(R.id.cityPicker).adapter?.getItemsCount() == 1 }
        home.picker().findViewById<View>(R.id.confirm).performClick()
        AreaPickerDialogFragment.show(home.supportFragmentManager) { c, p, city -> chosen += "${c.name}/${p.name}/${city.name}" }
        waitFor("cities again") { home.picker().findViewById<WheelView>(R.id.cityPicker).adapter?.getItemsCount() == 1 }
        // One row down moves the province from North to South, whose only city is Beta.
        home.picker().findViewById<WheelView>(R.id.provincePicker).turn(1)
        advance(350)
        waitFor("the province's cities") { home.picker().findViewById<WheelView>(R.id.cityPicker).adapter?.getItem(0).toString() == "Beta" }
        home.picker().findViewById<View>(R.id.confirm).performClick()
        // Only picks under Aland are compared here; the pick under the other country is checked on
        // its own below.
        assertEquals(listOf("Aland/North/Alpha", "Aland/South/Beta"), chosen.filter { it.startsWith("Aland") })
        // another country: its first province's cities replace the ones shown
        AreaPickerDialogFragment.show(home.supportFragmentManager) { c, p, city -> chosen += "${c.name}/${p.name}/${city.name}" }
        waitFor("cities once more") { home.picker().findViewById<WheelView>(R.id.cityPicker).adapter?.getItemsCount() == 1 }
        // Turning the country wheel to Borduria must reload both lower wheels, to East and then to
        // Gamma.
        home.picker().findViewById<WheelView>(R.id.countryPicker).turn(1)
        advance(350)
        waitFor("the country's provinces") { home.picker().findViewById<WheelView>(R.id.provincePicker).adapter?.getItem(0).toString() == "East" }
        waitFor("their cities") { home.picker().findViewById<WheelView>(R.id.cityPicker).adapter?.getItem(0).toString() == "Gamma" }
        home.picker().findViewById<View>(R.id.confirm).performClick()
        assertEquals("Borduria/East/Gamma", chosen.last())

        val dates = ArrayList<Date>()
        // Month 5 is June, since Calendar months count from 0; only the year of this pick is
        // asserted.
        YearPickerDialogFragment.show(home.supportFragmentManager, Calendar.getInstance().apply { set(2019, 5, 1) }) { dates += it }
        advance(10)
        // The year picker must show exactly one visible wheel, or single() throws; two rows on
        // from 2019 gives 2021.
        wheels(home.picker()).single().turn(2)
        home.picker().findViewById<View>(R.id.confirm).performClick()
        TimePickerDialogFragment.show(home.supportFragmentManager, Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 30) }) { dates += it }
        advance(10)
        // The first wheel is the hour and the second the minute: 7 minus one row is 6, and 30 plus
        // five rows is 35.
        wheels(home.picker()).let { it[0].turn(-1); it[1].turn(5) }
        home.picker().findViewById<View>(R.id.confirm).performClick()
        // Destructuring takes the first two dates in order, the year pick and then the time pick,
        // so the expected list reads year 2021, hour 6, minute 35.
        assertEquals(listOf(2021, 6, 35), dates.map { Calendar.getInstance().apply { time = it } }.let { (y, t) -> listOf(y.get(Calendar.YEAR), t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE)) })

        // The test only needs loading to end, whatever its outcome, which it reads from the
        // progress bar turning invisible.
        ShowPhotoActivity.showPhoto(home, "${AppHarness.server.baseUrl}no/such/photo.png")
        val photo = AppHarness.next()!!
        waitFor("load ended") { photo.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility == View.INVISIBLE }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Event time is t plus action times 50 ms. With ACTION_DOWN 0 and ACTION_UP 1 this
            // gives a down at t and an up 50 ms later, a short single tap.
            photo.findViewById<View>(R.id.completionPhoto).dispatchTouchEvent(MotionEvent.obtain(t, t + action * 50, action, 20f, 20f, 0))
        // The clock is moved on past the tap handling before the activity is expected to be
        // finishing.
        advance(400)
        assertTrue(photo.isFinishing)
    }
}
