package backend

/**
 * Stand-in for the watch SDK's licence server, which can't be had here. After the password step the SDK uploads the
 * phone's and the watch's details to System/AddSDKUserInfo (util/DeviceInfoUpdater) and acts on the reply. This
 * stand-in always refuses, whatever it is sent: no basic authorisation and no other, in the form DeviceInfoUpdater reads.
 */
object LicenceEndpoints {
    private const val REFUSED = """{"expire":"","basicType":"0","oxygenType":"0","hrvType":"0","femaleType":"0","ecgDisearseType":"0"}"""

    fun install(server: BackendServer) {
        server.route("POST", "/System/AddSDKUserInfo") { BackendServer.Page(REFUSED, "application/json") }
    }
}
