/*
 * Shows a full-width dialog pinned to the bottom of the screen with three wheel pickers that chain
 * a country, a province and a city choice, and passes the three chosen areas to a callback on
 * confirm. Loading starts in doExtra with the country list. Each loaded list makes its first entry
 * the current choice and then loads the next level from that entry's id. Scrolling a wheel loads
 * the next level after a 300 ms pause. The three current areas are shared state that confirm
 * reads, and a null among them makes confirm only dismiss.
 */
package com.zenvolix.maiyue.common

import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.Area
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.safeCancel
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.jstudio.jkit.ResKit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class AreaPickerDialogFragment : CommonDialogFragment() {

    companion object {
        fun show(
                fragmentManager: FragmentManager,
                onSelectedBlock: ((Area, Area, Area) -> Unit)? = null
        ) {
            // Creates the dialog with its no-argument constructor and sets the style and callback
            // before show adds it under a null tag.
            AreaPickerDialogFragment::class.java.newInstance()
                    .apply {
                        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                        onSelectedArea = onSelectedBlock
                    }
                    .show(fragmentManager, null)
        }

        /**
         * The data is a var so each loader can swap in a new list. indexOf depends on how Area
         * defines equality.
         */
        class AreaAdapter constructor(var data : List<Area>): WheelAdapter<Area> {
            override fun getItemsCount() : Int  = data.size

            override fun getItem(index: Int): Area = data[index]

            override fun indexOf(o: Area?): Int =data.indexOf(o)


        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // Width comes from GlobalVar's screen width and the window keeps its current height.
            setLayout(
                    GlobalVar.obtain().getScreenWidth(),
                    this.attributes.height
            )
            setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Current choice per level. It is null before that level's list arrives, after its loader
     * resets it, or when the wheel index has no entry.
     */
    private var countryArea: Area? = null
    private var provinceArea: Area? = null
    private var cityArea: Area? = null

    private var onSelectedArea: ((Area, Area, Area) -> Unit)? = null

    /**
     * One job per level, passed to safeCancel before that level launches a new request.
     */
    private var queryCountryJob: Job? = null
    private var queryProvinceJob: Job? = null
    private var queryCityJob: Job? = null

    private lateinit var countryAdapter: AreaAdapter
    override fun initialize() {

        // Adapters start empty and are filled by the loaders. getOrNull in each listener covers an
        // index selected on an empty list.
        countryAdapter = AreaAdapter(arrayListOf())
        requireView().findViewById<WheelView>(R.id.countryPicker).apply {
            setTextSize(20f)
            setTextColorCenter(ResKit.forAttrColor(supportActivity!!, R.attr.colorPrimary))
            setItemsVisibleCount(7)
            setCyclic(false)
            setAlphaGradient(true)
            adapter = countryAdapter
            requestLayout()
            setOnItemSelectedListener { index ->
                countryArea = countryAdapter.data.getOrNull(index)
                // A country without an id loads no provinces. Passing true debounces loading. If
                // the user scrolls to index 2 and then index 3 within 300 ms, the first job is
                // cancelled during its delay, so only the parent id at index 3 is requested.
                countryArea?.id?.let { queryId ->
                    getProvinceList(true, queryId)
                }
            }
        }
        provinceAdapter = AreaAdapter(arrayListOf())
        requireView().findViewById<WheelView>(R.id.provincePicker).apply {
            setTextSize(20f)
            setTextColorCenter(ResKit.forAttrColor(supportActivity!!, R.attr.colorPrimary))
            setItemsVisibleCount(7)
            setCyclic(false)
            setAlphaGradient(true)
            adapter = provinceAdapter
            requestLayout()
            setOnItemSelectedListener { index ->
                provinceArea = provinceAdapter.data.getOrNull(index)
                provinceArea?.id?.let { queryId ->
                    getCityList(true, queryId)
                }
            }
        }
        cityAdapter = AreaAdapter(arrayListOf())
        requireView().findViewById<WheelView>(R.id.cityPicker).apply {
            setTextSize(20f)
            setTextColorCenter(ResKit.forAttrColor(supportActivity!!, R.attr.colorPrimary))
            setItemsVisibleCount(7)
            setCyclic(false)
            setAlphaGradient(true)
            adapter = cityAdapter
            requestLayout()
            // The city wheel is the last level, so a selection only records the city.
            setOnItemSelectedListener { index -> cityArea = cityAdapter.data.getOrNull(index) }
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<View>(R.id.confirm).setOnClickListener {
            val countryTag = countryArea
            val provinceTag = provinceArea
            val cityTag = cityArea
            // While a list is reloading its area is null, so confirm dismisses the dialog without
            // calling the callback.
            if (countryTag != null && provinceTag != null && cityTag != null) {
                onSelectedArea?.invoke(
                        countryTag,
                        provinceTag,
                        cityTag
                )
            }
            dismiss()
        }
    }

    override fun doExtra() {
        getCountryList()
    }

    private fun getCountryList() {
        // Clearing the choice keeps confirm from firing until the reply sets the first country.
        safeCancel(queryCountryJob)
        countryArea = null
        queryCountryJob = rxLifeScope.launch {
            // The cache mode reads the cached reply first and goes to the network only if reading
            // the cache fails.
            getRequest(
                    "/region/all/country/list",
                    hashMapOf(),
                    true,
                    true,
                    CacheMode.READ_CACHE_FAILED_REQUEST_NETWORK
            )
                    .toParser(object : ResultBodyArrayParser<Area>() {})
                    .await()
                    .apply {
                        countryAdapter.data = this
                        // Setting the adapter again and requesting layout makes the wheel redraw
                        // with the new list.
                        requireView().findViewById<WheelView>(R.id.countryPicker).adapter = countryAdapter
                        requireView().findViewById<WheelView>(R.id.countryPicker).requestLayout()
                        countryArea = this.getOrNull(0)
                        // Provinces for the first country load only while the province wheel is
                        // still empty. After that, wheel selections drive province loading.
                        if (provinceAdapter.data.isEmpty()) {
                            // A chained load skips the delay because no user scrolling needs
                            // debouncing.
                            this.getOrNull(0)?.id?.let { queryId -> getProvinceList(false, queryId) }
                        }
                    }
        }
    }

    private lateinit var provinceAdapter: AreaAdapter
    private fun getProvinceList(
            isDelay: Boolean,
            parentId: Long
    ) {
        safeCancel(queryProvinceJob)
        // Clearing provinceArea blocks confirm until the new province list arrives, even though
        // cityArea may still hold an older city.
        provinceArea = null
        queryProvinceJob = rxLifeScope.launch {
            if (isDelay) {
                delay(300L)
            }
            // Provinces and cities use the same endpoint and differ only in the parentId they
            // send.
            getRequest(
                    "/region/by/parent",
                    hashMapOf("parentId" to parentId),
                    true,
                    true,
                    CacheMode.READ_CACHE_FAILED_REQUEST_NETWORK
            )
                    .toParser(object : ResultBodyArrayParser<Area>() {})
                    .await()
                    .apply {
                        provinceAdapter.data = this
                        requireView().findViewById<WheelView>(R.id.provincePicker).adapter = provinceAdapter
                        requireView().findViewById<WheelView>(R.id.provincePicker).requestLayout()
                        // The first province becomes the choice without any scroll by the user.
                        provinceArea = this.getOrNull(0)
                        // Each new province list loads the cities of its first province, so a
                        // changed country does not keep the previous province's cities.
                        this.getOrNull(0)?.id?.let { queryId -> getCityList(false, queryId) }
                    }
        }
    }

    private lateinit var cityAdapter: AreaAdapter
    private fun getCityList(
            isDelay: Boolean,
            parentId: Long
    ) {
        safeCancel(queryCityJob)
        // A city from the previous province is cleared here, so confirm cannot pair it with the
        // new province.
        cityArea = null
        queryCityJob = rxLifeScope.launch {
            if (isDelay) {
                delay(300L)
            }
            getRequest(
                    "/region/by/parent",
                    hashMapOf("parentId" to parentId),
                    true,
                    true,
                    CacheMode.READ_CACHE_FAILED_REQUEST_NETWORK
            )
                    .toParser(object : ResultBodyArrayParser<Area>() {})
                    .await()
                    .apply {
                        cityAdapter.data = this
                        requireView().findViewById<WheelView>(R.id.cityPicker).adapter = cityAdapter
                        requireView().findViewById<WheelView>(R.id.cityPicker).requestLayout()
                        // An empty reply leaves cityArea null, and confirm then sends nothing.
                        cityArea = this.getOrNull(0)
                    }
        }
    }

    /**
     * This layout must contain the countryPicker, provincePicker, cityPicker, cancel and confirm
     * views that the methods above look up.
     */
    override fun setViewLayout(): Int = R.layout.dialog_fragment_area_picker

}
