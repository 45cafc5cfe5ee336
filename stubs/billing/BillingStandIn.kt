package billing

/**
 * Stand-in for the app-store billing service, which can't be had here: every purchase answers unpaid unless a test
 * sets [paid].
 */
object BillingStandIn {
    var paid = false

    fun pay(): Boolean = paid
}
