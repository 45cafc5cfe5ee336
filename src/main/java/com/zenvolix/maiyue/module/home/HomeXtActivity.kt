/*
 * Hosts the main tabbed screen, where a TabLayout picks which of two or three root fragments is
 * visible; SplashScreenActivity.isPreviewingVersion() decides whether there are two or three.
 * initialize builds the tabs first, then either reuses fragments already held by the fragment
 * manager or creates them, showing the one at checkPosition. checkPosition is saved and restored
 * under "arg6", so the selected tab and the visible fragment stay in step after recreation. Each
 * resume and each RefreshMembershipStatus event posts the result of fetchVipStatus to
 * liveMyVipInfo; a resume then also runs syncing and checkPredict, which fills the two result
 * LiveData fields.
 */
package com.zenvolix.maiyue.module.home

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.bus.LifecycleBus
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.database.Repository
import com.zenvolix.maiyue.entity.CVDResult
import com.zenvolix.maiyue.entity.QuestionnaireResult
import com.zenvolix.maiyue.entity.VipInfoEntity
import com.zenvolix.maiyue.event.RefreshHomeModule
import com.zenvolix.maiyue.event.RefreshMembershipStatus
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.home.health.HealthXtFragment
import com.zenvolix.maiyue.module.home.main.HomeXtFragment
import com.zenvolix.maiyue.module.home.personal.PersonalXtFragment
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.push.PushManager
import com.zenvolix.maiyue.view.CustomTab
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import kotlinx.coroutines.delay
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.tryAwait

class HomeXtActivity : CommonActivity() {

    /**
     * Index of the visible tab and fragment. It starts at 0 and is read by configTab,
     * configFakeTab and loadMultipleRootFragment, so it must already hold the restored value when
     * initialize runs.
     */
    private var checkPosition: Int = 0

    // The preview version only shows the home and personal pages
    private val fragments = arrayOfNulls<CommonFragment>(if (SplashScreenActivity.isPreviewingVersion()) 2 else 3)

    /**
     * Filled by checkPredict with the CVD calculation result; tryAwait gives null when the request
     * fails, and that null is posted too.
     */
    val liveCvdResult = MutableLiveData<CVDResult>()

    /**
     * Filled by checkPredict with the newest questionnaire result for questionnairePid 18, or null
     * on failure.
     */
    private val liveC2HESTResult = MutableLiveData<QuestionnaireResult>()

    val liveMyVipInfo = MutableLiveData<VipInfoEntity>()


    /**
     * Lazy because intent is read from the activity, which is not attached while fields are
     * initialized; yields false when the "arg1" extra is absent.
     */
    val isFromGuidance by lazy {
        intent.getBooleanExtra("arg1", false)
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_home
    }

    /**
     * On a fresh start the bundle is null and checkPosition keeps its default of 0.
     */
    override fun handleSavedInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            checkPosition = getInt("arg6")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putInt("arg6", checkPosition)
        }
        super.onSaveInstanceState(outState)
    }

    override fun initialize() {
        LifecycleBus(this)
        if (SplashScreenActivity.isPreviewingVersion()) {
            configFakeTab()
            // A found HomeXtFragment means the fragments were restored with the activity, so they
            // are looked up instead of being created and loaded a second time.
            findFragment(HomeXtFragment::class.java)?.let {
                fragments[0] = it
                fragments[1] = findFragment(PersonalXtFragment::class.java)
            } ?: run {
                fragments[0] = HomeXtFragment()
                fragments[1] = PersonalXtFragment()
                loadMultipleRootFragment(R.id.fragmentContainer, checkPosition, fragments[0]!!, fragments[1]!!)
            }
        } else {
            configTab()
            findFragment(HomeXtFragment::class.java)?.let {
                fragments[0] = it
                fragments[1] = findFragment(HealthXtFragment::class.java)
                fragments[2] = findFragment(PersonalXtFragment::class.java)
            } ?: run {
                fragments[0] = HomeXtFragment()
                fragments[1] = HealthXtFragment()
                fragments[2] = PersonalXtFragment()
                loadMultipleRootFragment(R.id.fragmentContainer, checkPosition, fragments[0]!!, fragments[1]!!, fragments[2]!!)
            }
        }


    }

    override fun doExtra() {
        PushManager.initializePush()
        (CommonApp.obtain() as App).configCrashAndUpgrade()
    }

    override fun onResume() {
        super.onResume()

        // The steps run in order inside one coroutine bound to the activity's lifecycle: VIP info
        // is posted only when non-null, then after a 500 ms pause come syncing, the relative
        // update and checkPredict.
        rxLifeScope.launch {
            fetchVipStatus()?.let {
                liveMyVipInfo.postValue(it)
            }
            delay(500)
            syncData(true)
            Repository.updateRelative()
            checkPredict()
        }

        // Runs at once on each resume, without waiting for the coroutine above.
        doReconnectLogic()
    }

    /**
     * Delivered on the main thread, and refreshes only the VIP info, not the other resume steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMembershipStatusChanged(event: RefreshMembershipStatus) {
        rxLifeScope.launch {
            fetchVipStatus()?.let {
                liveMyVipInfo.postValue(it)
            }
        }
    }


    /**
     * Sends the whole task to the background instead of finishing, so this activity stays alive.
     */
    override fun onBackPressedSupport() {
        moveTaskToBack(true)
    }


    /**
     * Switches only when the index differs from the current one and lies inside fragments; for
     * example, index 2 is ignored when there are just two fragments.
     */
    private fun setTabCurrentPage(homeActivity: HomeXtActivity, tabIndex: Int) {
        if (homeActivity.checkPosition != tabIndex && tabIndex >= 0 && tabIndex < homeActivity.fragments.size) {
            homeActivity.showHideFragment(fragments[tabIndex])
            homeActivity.checkPosition = tabIndex
        }
    }

    private fun configTab() {
        val homeTab = findViewById<TabLayout>(R.id.tabLayout).newTab()
        val monitor = findViewById<TabLayout>(R.id.tabLayout).newTab()
        val me = findViewById<TabLayout>(R.id.tabLayout).newTab()

        homeTab.customView = CustomTab(this, R.drawable.ic_tab_home, R.string.home_tab,
            checkPosition == 0).view
        monitor.customView = CustomTab(this, R.drawable.ic_tab_health, R.string.health_tab,
            checkPosition == 1).view
        me.customView = CustomTab(this, R.drawable.ic_tab_personal, R.string.personal_tab,
            checkPosition == 2).view


        findViewById<TabLayout>(R.id.tabLayout).addTab(homeTab)
        findViewById<TabLayout>(R.id.tabLayout).addTab(monitor)
        findViewById<TabLayout>(R.id.tabLayout).addTab(me)

        // Any checkPosition other than 0 or 1 selects the third tab.
        findViewById<TabLayout>(R.id.tabLayout).selectTab(when (checkPosition) {
            0 -> homeTab
            1 -> monitor
            else -> me
        })


        // The listener is added after selectTab, so the initial selection neither calls
        // setTabCurrentPage nor posts RefreshHomeModule; the starting fragment comes from
        // loadMultipleRootFragment instead.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.customView?.let {
                    CustomTab.setSelected(it, true)
                }
                setTabCurrentPage(this@HomeXtActivity, findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
                // Choosing the home tab also posts RefreshHomeModule, so it refreshes each time it
                // is selected; only the personal tab uses windowBg_2.
                when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    0 -> {
                        setStatusBarColor(R.attr.windowBg_1)
                        EventBus.getDefault().post(RefreshHomeModule())
                    }
                    1 -> setStatusBarColor(R.attr.windowBg_1)
                    else -> setStatusBarColor(R.attr.windowBg_2)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.customView?.let {
                    CustomTab.setSelected(it, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit

        })
    }

    /**
     * Same bounds and change check as setTabCurrentPage, here against a two-element fragments
     * array.
     */
    private fun setFakeTabCurrentPage(homeActivity: HomeXtActivity, tabIndex: Int) {
        if (homeActivity.checkPosition != tabIndex && tabIndex >= 0 && tabIndex < homeActivity.fragments.size) {
            homeActivity.showHideFragment(fragments[tabIndex])
            homeActivity.checkPosition = tabIndex
        }
    }

    private fun configFakeTab() {

        val homeTab = findViewById<TabLayout>(R.id.tabLayout).newTab()
        val me = findViewById<TabLayout>(R.id.tabLayout).newTab()

        homeTab.customView = CustomTab(this, R.drawable.ic_tab_home, R.string.home_tab,
            checkPosition == 0).view
        me.customView = CustomTab(this, R.drawable.ic_tab_personal, R.string.personal_tab,
            checkPosition == 1).view

        findViewById<TabLayout>(R.id.tabLayout).addTab(homeTab)
        findViewById<TabLayout>(R.id.tabLayout).addTab(me)

        // Any checkPosition other than 0 selects the personal tab.
        findViewById<TabLayout>(R.id.tabLayout).selectTab(when (checkPosition) {
            0 -> homeTab
            else -> me
        })


        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.customView?.let {
                    CustomTab.setSelected(it, true)
                }
                setFakeTabCurrentPage(this@HomeXtActivity, findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
                // Index 0 is home and gets the refresh event; every other index is the personal
                // tab.
                if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
                    setStatusBarColor(R.attr.windowBg_1)
                    EventBus.getDefault().post(RefreshHomeModule())
                } else {
                    setStatusBarColor(R.attr.windowBg_2)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.customView?.let {
                    CustomTab.setSelected(it, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit

        })
    }

    /**
     * Returns without posting anything when there is no user or no selected family id. Otherwise
     * the two requests run one after the other, and each result is posted even when it is null.
     */
    private suspend fun checkPredict() {
        val user = UserConfigMMKV.user ?: return
        val familyUserId = UserConfigMMKV.selectedFamilyId ?: return
        val cvdResult = run {
            val param = HashMap<String, Any>()
            // The calculation is requested for the current time, formatted as yyyy-MM-dd HH:mm:ss.
            param["date"] =
                TimeKit.toPatternString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
            param["mainUserId"] = user.uid
            param["familyUserId"] = familyUserId
            getRequest("/user/cvd/cvdCalculate", param).toParser(object :
                ResultBodyDataParser<CVDResult>() {}).tryAwait()
        }
        liveCvdResult.postValue(cvdResult)

        val c2hestResult = run {
            val param = HashMap<String, Any>()
            param["questionnairePid"] = 18L
            param["mainUserId"] = user.uid
            param["familyUserId"] = familyUserId
            postRequest("/questionnaire/newest/result", param)
                .toParser(object : ResultBodyDataParser<QuestionnaireResult>() {}).tryAwait()
        }
        liveC2HESTResult.postValue(c2hestResult)
    }
}
