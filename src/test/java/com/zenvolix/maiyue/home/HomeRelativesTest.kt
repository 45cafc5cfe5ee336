/*
 * Checks that the family list the server holds for a user reaches the home screen's relatives
 * list, and that picking a relative switches the shown member. The user gets one relative, Bob,
 * with a low heart-rate reading. After home opens, the list must hold an add tile, the user and
 * Bob, in that order. Choosing Bob saves his id, renames the header, hides the device area and
 * shows his heart-rate card. The add tile opens the relatives manager.
 */
package com.zenvolix.maiyue.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.Relative
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.measure
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.nextScreen
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.view
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.relative.RelativesManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H3: the relatives the server lists reach the database and the home list; picking one shows that member. */
@RunWith(RobolectricTestRunner::class)
class HomeRelativesTest {
    @Test
    fun relativesComeFromTheServerAndSwitchTheShownMember() {
        val user = newUser()
        val uid = user["uid"] as String
        val bob = store.addUser(nickName = "Bob")["uid"] as String
        store.family[uid] = mutableListOf(bob)
        // This 48 bpm reading is read back below as "Heart rate too low" on Bob's card.
        measure(bob, "heart_rate", 48.0)
        val home = openHome(user).get()
        val list = home.view<RecyclerView>(R.id.homeRelativeList)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as ListAdapter<Relative>
        // the home screen reloads the relatives half a second after its membership answer: app time runs meanwhile
        waitFor("relatives in the list") { advance(50); adapter.itemCount == 3 }
        // Position 0 has an empty id and is the add tile used at the end of the test; the user and
        // Bob follow it.
        assertEquals(listOf("", uid, bob), (0 until 3).map { adapter.getItem(it).familyUserId })
        assertEquals("Ann", home.view<TextView>(R.id.homeMemberName).text.toString())

        // Tapping the member name expands the relatives list.
        home.view<View>(R.id.homeMemberName).performClick()
        assertEquals(View.VISIBLE, list.visibility)
        // Lets layout bind the holders before one is read by position.
        advance(50)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(bob, UserConfigMMKV.selectedFamilyId)
        waitFor("Bob's page") { home.view<TextView>(R.id.homeMemberName).text == "Bob" }
        assertEquals(View.GONE, list.visibility)
        // The device area is hidden while a relative is shown.
        assertEquals(View.INVISIBLE, home.view<View>(R.id.homeDeviceLayout).visibility)
        // Advances app time on every call, so the waits below also let the reload run. Position 0
        // is the heart-rate card.
        val heart = { advance(50); home.view<RecyclerView>(R.id.homeModuleList).findViewHolderForAdapterPosition(0)?.itemView }
        waitFor("Bob's heart rate") { heart()?.findViewById<TextView>(R.id.moduleValue)?.text?.startsWith("48") == true }
        assertEquals("Heart rate too low", heart()!!.findViewById<TextView>(R.id.subTitle).text.toString().substringAfter("·"))

        // the first tile adds a member
        home.view<View>(R.id.homeExpandRelativeList).performClick()
        assertEquals(View.VISIBLE, list.visibility)
        advance(50)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(RelativesManagerActivity::class.java, nextScreen())
    }
}
