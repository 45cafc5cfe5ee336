package com.zenvolix.maiyue.module.home.sport

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment

/** The exercise's path tab: the footprint points of the host's record, drawn as one line. */
class SportDetailPathFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_sport_detail_path

    override fun initialize() {
        val path = (supportActivity as? SportDetailActivity)?.singleSportDataDetail?.sportLocusList.orEmpty()
        requireView().findViewById<PolylineView>(R.id.pathView).setPoints(path.map { it.lon to it.lat })
    }
}
