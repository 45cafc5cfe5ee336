package com.zenvolix.maiyue.module.home.personal

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment

/** Explains what the Huawei Health Kit authorisation shares. */
class HuaweiHealthKitExplainFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_plain

    override fun initialize() = setAppBarTitle(R.string.huawei_health_kit_explain)
}
