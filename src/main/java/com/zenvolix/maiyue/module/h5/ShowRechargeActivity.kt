package com.zenvolix.maiyue.module.h5

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import billing.BillingStandIn
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.tools.showErrorToast

/**
 * Membership centre and single-record payment. Billing is a stand-in that is never paid: the pay
 * button answers "unpaid" and nothing is unlocked.
 */
class ShowRechargeActivity : CommonActivity() {

    companion object {
        fun showVipCenter(context: Context) = context.startActivity(Intent(context, ShowRechargeActivity::class.java))

        /** Pays for one ECG record's interpretation ("arg1" record, "arg2" price). */
        fun loadPayEcgRecord(context: Context, duid: String, price: Double) =
            context.startActivity(Intent(context, ShowRechargeActivity::class.java).putExtra("arg1", duid).putExtra("arg2", price))
    }

    override fun setViewLayout() = R.layout.activity_show_recharge

    override fun initialize() {
        val record = intent.getStringExtra("arg1")
        setAppBarTitle(getString(if (record == null) R.string.vip_center else R.string.pay_ecg_record))
        findViewById<TextView>(R.id.price).text =
            if (record == null) "" else getString(R.string.price_format, intent.getDoubleExtra("arg2", 0.0))
    }

    override fun bindEvent() {
        findViewById<View>(R.id.pay).setOnClickListener {
            if (!BillingStandIn.pay()) showErrorToast(getString(R.string.unpaid))
        }
    }
}
