/*
 * Registers the account routes on the server, each answering from the server's Store, then lets
 * the home, data, device and licence endpoint groups register theirs. Login and register share one
 * handler, which picks the sign-in path by loginType and answers with the user's profile. The
 * membership info merges the bound doctor with any entry in Store.vip.
 */
package backend

import backend.BackendServer.ApiError

/** The endpoints the backend stand-in answers, each computed from its Store. */
object Endpoints {
    fun install(server: BackendServer) {
        val s = server.store
        account(server, s)
        HomeEndpoints.install(server)
        DataEndpoints.install(server)
        DeviceEndpoints.install(server)
        LicenceEndpoints.install(server)
    }

    private fun account(server: BackendServer, s: Store) {
        server.route("POST", "/user/login/sendSmsCode") { c -> s.sendCode(c.req("phone")); true }
        server.route("POST", "/user/login/sendMailCode") { c -> s.sendCode(c.req("email")); true }
        val login: (BackendServer.Call) -> Any? = { c ->
            val phone = c.str("phone")
            val email = c.str("email")
            val user = when (c.int("loginType")) {
                // phone and password, e-mail and password
                1 -> passwordLogin(s.findBy("phone", phone), c.str("password"))
                6 -> passwordLogin(s.findBy("email", email), c.str("password"))
                // phone and SMS code: signs in, or registers a new phone number
                2 -> {
                    s.checkCode(phone, c.str("captcha") ?: c.str("verifyCode"))
                    s.findBy("phone", phone) ?: s.addUser(phone = phone)
                }
                // e-mail registration with the code sent to it
                7 -> register(s, email, c.str("password"), c.str("verifyCode"))
                else -> throw ApiError("unsupported login type")
            }
            s.profile(user["uid"] as String)
        }
        server.route("POST", "/user/login/login", login)
        server.route("POST", "/user/login/register", login)
        server.route("POST", "/user/login/resetPwd") { c ->
            val to = c.str("phone")?.takeIf { it.isNotEmpty() } ?: c.str("email")
            val user = s.findBy(if (to == c.str("phone")) "phone" else "email", to) ?: throw ApiError("account not found")
            s.checkCode(to, c.str("verifyCode"))
            val pw = c.req("password")
            if (pw.length < 6) throw ApiError("password too short")
            user["password"] = pw
            "ok"
        }
        server.route("GET", "/user/info/getBasic") { c -> mapOf("targetFlag" to s.user(c.req("uid"))["targetFlag"]) }
        server.route("GET", "/user/info/get/vip/info/{uid}") { c -> vipInfo(s, c.req("uid")) }
    }

    private fun passwordLogin(user: MutableMap<String, Any?>?, password: String?): MutableMap<String, Any?> {
        if (user == null) throw ApiError("account not found")
        if (password.isNullOrEmpty() || user["password"] != password) throw ApiError("wrong password")
        return user
    }

    private fun register(s: Store, email: String?, password: String?, code: String?): MutableMap<String, Any?> {
        if (email.isNullOrEmpty()) throw ApiError("email is required")
        if (s.findBy("email", email) != null) throw ApiError("email already registered")
        if (password.isNullOrEmpty() || password.length < 6) throw ApiError("password too short")
        s.checkCode(email, code)
        return s.addUser(email = email, password = password)
    }

    /** Membership as VipInfoEntity reads it: 'not a member' unless a test set it in Store.vip. */
    private fun vipInfo(s: Store, uid: String): Map<String, Any?> {
        val set = s.doctorOf(uid) + (s.vip[uid] ?: emptyMap())
        return linkedMapOf(
            "vipType" to set["vipType"], "vipState" to (set["vipState"] ?: 0), "effectiveDate" to set["effectiveDate"],
            "ecgNumber" to (set["ecgNumber"] ?: 0), "ecgPrice" to set["ecgPrice"],
            "hasBindDoctor" to (set["hasBindDoctor"] ?: false), "doctorName" to set["doctorName"],
            "realDoctorAvatar" to set["realDoctorAvatar"], "freeMemberQualifications" to (set["freeMemberQualifications"] ?: false),
            "isBindingDevice" to (set["isBindingDevice"] ?: false),
        )
    }
}
