package backend

import backend.BackendServer.ApiError
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Part of the backend stand-in: the device endpoints (device models, match and removal, the user's devices, the network
 * watches' live info, config and commands, white-list address book, SIM card), computed from the Store.
 *
 * Tables: "device" (shared: one record per bound device), "deviceModel" (the models the platform supports, by
 * deviceDuid), "deviceConfig" (one record per network watch, by imei: what its commands set), "deviceCommand" (every
 * command sent), "deviceAddressBook" (white-list contacts, by imei), "deviceSim" (a watch's SIM card, by imei: number,
 * activated). A network watch has no carrier or socket here: a command reaches it at once, a test stands in for what
 * the watch reports (batteryPower, online, lat, lon on its "device" record) and for its SIM number.
 */
object DeviceEndpoints {
    /** The keys of a device as the app's PlatformSupportDevice reads them. */
    private val DEVICE_KEYS = listOf(
        "product", "type", "protocolMode", "deviceDuid", "name", "deviceAlias", "alias", "mac", "imei", "password",
        "iconPath", "picturePath", "state", "online", "batteryPower", "deviceId",
    )
    private val CONTACT_KEYS = listOf("whitenumber", "remark", "state", "delete_state", "delete_request", "delete_month")
    private const val NOT_ACTIVATED = "未激活"
    private const val ACTIVATED = "已激活"

    fun install(server: BackendServer) {
        val s = server.store
        server.route("GET", "/client/device/{deviceTypeDuid}") { c ->
            s.table("deviceModel").firstOrNull { it["deviceDuid"] == c.req("deviceTypeDuid") }?.pick(DEVICE_KEYS)
                ?: throw ApiError("unknown device model")
        }
        server.route("POST", "/user/device/match") { c -> s.match(c).pick(DEVICE_KEYS) }
        server.route("DELETE", "/user/device/removeMatch") { c ->
            val uid = c.req("uid")
            val imei = c.str("imei").orEmpty()
            val mac = c.str("mac").orEmpty()
            s.table("device").removeAll { it["uid"] == uid && ((imei.isNotEmpty() && it["imei"] == imei) || (mac.isNotEmpty() && it["mac"] == mac)) }
        }
        server.route("GET", "/user/device/getUserMatch") { c ->
            val uid = c.req("uid")
            val all = s.table("device").filter { it["uid"] == uid }
                .sortedWith(compareByDescending<Map<String, Any?>> { it["state"] == 1 }.thenByDescending { (it["id"] as? Number)?.toLong() ?: 0L })
            val size = c.int("pageSize")?.takeIf { it > 0 } ?: maxOf(all.size, 1)
            all.drop(((c.int("pageNum") ?: 1).coerceAtLeast(1) - 1) * size).take(size).map { it.pick(DEVICE_KEYS) }
        }
        server.route("GET", "/device/getByUuid") { c ->
            val device = s.watch(c.req("uuid"))
            val phl = s.config(device["imei"] as String)["phl"] as String?
            linkedMapOf(
                "imei" to device["imei"], "electric" to ((device["batteryPower"] as? Number)?.toInt() ?: 0),
                "lat" to device["lat"], "lon" to device["lon"], "phl" to phl,
                "sos" to phl?.split(",")?.chunked(3)?.filter { it.getOrNull(2) == "1" }?.joinToString(",") { it[0] },
                "updateTime" to device["updateTime"],
            )
        }
        // The settings of the user's network watch in use (else the last bound one), as JSON text; null without one.
        server.route("GET", "/user/config/query") { c ->
            val uid = c.req("uid")
            val imei = s.table("device").filter { it["uid"] == uid && !(it["imei"] as String?).isNullOrEmpty() }
                .let { list -> list.lastOrNull { it["state"] == 1 } ?: list.lastOrNull() }?.get("imei") as String?
            imei?.let { Gson().toJson(s.config(it).filterKeys { k -> k != "id" }) }
        }
        server.route("POST", "/device/send/command") { c ->
            val params = (c.params["params"] as? List<*>)?.map { it.text() } ?: listOfNotNull(c.str("params"))
            s.command(c.req("imei"), c.str("factory"), c.req("cmd"), params)
        }
        // The SIM card's own number: a watch whose card has one keeps its contacts in the white list.
        server.route("GET", "/device/qeury/number") { c -> s.sim(c.req("imei"))?.get("number") }
        server.route("GET", "/recharge/order/sim/state/{imei}") { c ->
            val imei = s.watch(c.req("imei"))["imei"] as String
            mapOf("status" to 1, "data" to if (s.sim(imei)?.get("activated") == true) ACTIVATED else NOT_ACTIVATED)
        }
        server.route("POST", "/recharge/order/active/order/{imei}") { c ->
            val imei = s.watch(c.req("imei"))["imei"] as String
            val sim = s.sim(imei) ?: s.add("deviceSim", "imei" to imei)
            sim["activated"] = true
            sim["activateTime"] = now()
            true
        }
        server.route("GET", "/device/query/address/book") { c ->
            val imei = c.req("imei")
            s.table("deviceAddressBook").filter { it["imei"] == imei }.map { it.pick(CONTACT_KEYS) }
        }
        server.route("POST", "/device/add/address/book/{imei}") { c ->
            val imei = s.watch(c.req("imei"))["imei"] as String
            val phone = c.req("phone")
            if (!phone.matches(Regex("\\+?\\d{3,20}"))) throw ApiError("invalid phone number")
            if (s.contacts(imei).any { it["whitenumber"] == phone }) throw ApiError("number already in the white list")
            s.add("deviceAddressBook", "imei" to imei, "whitenumber" to phone, "remark" to c.str("remark").orEmpty(),
                "state" to 1, "delete_state" to 0, "delete_request" to 0, "delete_month" to null)
            true
        }
        // One deletion a month: the numbers stay in the list, marked with the month they were deleted in.
        server.route("POST", "/device/del/address/book/{imei}") { c ->
            val imei = s.watch(c.req("imei"))["imei"] as String
            val month = SimpleDateFormat("yyyy-MM", Locale.ROOT).format(Date())
            if (s.table("deviceAddressBook").any { it["imei"] == imei && it["delete_month"] == month }) throw ApiError("only one deletion a month")
            val gone = c.list("phones").map { p -> s.contacts(imei).firstOrNull { it["whitenumber"] == p.text() } ?: throw ApiError("${p.text()} is not in the white list") }
            if (gone.isEmpty()) throw ApiError("phones is required")
            gone.forEach { it += mapOf("delete_state" to 1, "delete_request" to 1, "delete_month" to month) }
            true
        }
    }

    private fun Any?.text(): String = if (this is Double && this % 1.0 == 0.0) toLong().toString() else this?.toString().orEmpty()

    private fun Map<String, Any?>.pick(keys: List<String>) = keys.filter { containsKey(it) }.associateWith { this[it] }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())

    /** Binds a device (by imei, else mac) to the account; it becomes the one in use, the account's others not. */
    private fun Store.match(c: BackendServer.Call): MutableMap<String, Any?> {
        val uid = c.req("uid").also { user(it) }
        val imei = c.str("imei")?.takeIf { it.isNotEmpty() }
        val mac = c.str("mac")?.takeIf { it.isNotEmpty() }
        if (imei == null && mac == null) throw ApiError("imei or mac is required")
        val devices = table("device")
        val same = devices.firstOrNull { if (imei != null) it["imei"] == imei else it["mac"] == mac }
        if (same != null && same["uid"] != uid) throw ApiError("device is bound to another account")
        devices.filter { it["uid"] == uid }.forEach { it["state"] = 0 }
        val model = table("deviceModel").firstOrNull { it["deviceDuid"] != null && it["deviceDuid"] == c.str("deviceDuid") }.orEmpty()
        val record = same ?: add("device", "uid" to uid)
        record += mapOf(
            "product" to (c.str("product") ?: model["product"]), "type" to (c.int("type") ?: model["type"]),
            "protocolMode" to (c.int("protocolMode") ?: model["protocolMode"]), "deviceDuid" to c.str("deviceDuid"),
            "name" to (c.str("name") ?: model["name"]), "alias" to c.str("alias"), "deviceAlias" to c.str("alias"),
            "mac" to mac, "imei" to imei, "uuid" to c.str("uuid"), "iconPath" to model["iconPath"],
            "picturePath" to model["picturePath"], "country" to c.str("country"), "lang" to c.str("lang"), "state" to 1,
        )
        // A network watch is reached through this server, so it is online once bound (until shut down remotely).
        if (imei != null) record += mapOf("online" to 1, "updateTime" to now())
        return record
    }

    /** The bound network watch with this imei (or the uuid it was matched with). */
    private fun Store.watch(imei: String) =
        table("device").firstOrNull { it["imei"] == imei || it["uuid"] == imei }?.takeIf { !(it["imei"] as String?).isNullOrEmpty() }
            ?: throw ApiError("device not found")

    private fun Store.config(imei: String) = table("deviceConfig").firstOrNull { it["imei"] == imei } ?: add("deviceConfig", "imei" to imei)

    private fun Store.sim(imei: String) = table("deviceSim").firstOrNull { it["imei"] == imei }

    /** The white-list contacts of a watch not deleted. */
    private fun Store.contacts(imei: String) = table("deviceAddressBook").filter { it["imei"] == imei && it["delete_month"] == null }

    /** A command to a network watch: its factory must be the watch's product; what it sets is kept in the watch's config. */
    private fun Store.command(imei: String, factory: String?, cmd: String, p: List<String>): Boolean {
        val device = watch(imei)
        if (factory != device["product"]) throw ApiError("command not for this device")
        if (device["online"] == 0) throw ApiError("device is offline")
        val config = config(device["imei"] as String)
        when (factory) {
            "Y001" -> wCommand(device, config, cmd, p)
            "jiai-f" -> jiAiCommand(config, cmd, p)
            else -> throw ApiError("unsupported device")
        }
        add("deviceCommand", "imei" to device["imei"], "factory" to factory, "cmd" to cmd, "params" to p, "time" to System.currentTimeMillis())
        device["updateTime"] = now()
        return true
    }

    private fun List<String>.num(i: Int, range: IntRange = 0..Int.MAX_VALUE): Int =
        getOrNull(i)?.toIntOrNull()?.takeIf { it in range } ?: throw ApiError("invalid parameter ${i + 1}")

    /** A time of day of the given digits: "HHmm" or "HHmmss". */
    private fun List<String>.time(i: Int, digits: Int): String = getOrNull(i)?.takeIf {
        it.length == digits && it.all(Char::isDigit) && it.substring(0, 2).toInt() < 24 && it.chunked(2).drop(1).all { f -> f.toInt() < 60 }
    } ?: throw ApiError("invalid time ${getOrNull(i)}")

    /** W-series switches (0/1) and numbers, by command code: the config key each sets. */
    private val W_SWITCHES = mapOf(
        "109" to "trackSwitch", "110" to "pedo", "111" to "gpsswitch", "112" to "heartSwitch", "113" to "bpSwitch",
        "114" to "spo2Switch", "116" to "fallSwitch", "121" to "voiceReplySwitch", "125" to "sosMessageSwitch",
        "128" to "callLimit", "132" to "messageUploadSwitch", "144" to "twSwitch",
    )
    private val W_NUMBERS = mapOf(
        "105" to "remindMode", "106" to "locateFrequency", "107" to "stepUploadFrequency", "118" to "spo2UploadFrequency",
        "130" to "callReplyMode", "131" to "sosRepeatCount", "135" to "stepGoal", "141" to "bpUploadFrequency",
        "142" to "twUploadFrequency", "143" to "heartUploadFrequency",
    )

    private fun wCommand(device: MutableMap<String, Any?>, config: MutableMap<String, Any?>, cmd: String, p: List<String>) {
        when (cmd) {
            in W_SWITCHES -> config[W_SWITCHES.getValue(cmd)] = p.num(0, 0..1)
            in W_NUMBERS -> config[W_NUMBERS.getValue(cmd)] = p.num(0)
            // family numbers: phone, name, SOS flag triples, at most ten; blank slots are dropped
            "102" -> {
                if (p.size % 3 != 0 || p.size > 30) throw ApiError("family numbers come as up to ten phone, name, sos triples")
                config["phl"] = p.chunked(3).filter { it[0].isNotEmpty() }.flatten().joinToString(",")
            }
            // remote control: 3 shuts the watch down, 4 resets it to factory settings; the others make it act and report
            "103" -> when (p.num(0, 1..12)) {
                3 -> device["online"] = 0
                4 -> config.keys.retainAll(setOf("id", "imei"))
            }
            "104" -> config["voiceRemind"] = p
            "108" -> config["lowBattery"] = p.num(0, 0..100)
            "115" -> config["sleepSwitch"] = p.num(0, 0..1).toString()
            "117" -> config += mapOf("sleepTimeStart" to p.time(0, 6), "sleepTimeEnd" to p.time(1, 6))
            "119" -> config["weather"] = p
            // thresholds: heart rate max, min, systolic max, SpO2 min, temperature max and min in tenths of a degree
            "122" -> listOf("heartMax", "heartMin", "sbpMax", "spo2Min", "twMax", "twMin").forEachIndexed { i, k ->
                if (i < p.size) config[k] = if (k.startsWith("tw")) p.num(i) / 10.0 else p.num(i)
            }
            "123" -> config["bodyData"] = p.indices.map { p.num(it) }
            "124" -> p.num(0).let { config += mapOf("fence" to it, "fenceSwitch" to if (it > 0) 1 else 0) }
            "133" -> { p.num(0); p.num(1) }
            "150" -> if (p.firstOrNull().isNullOrEmpty()) throw ApiError("empty message")
            else -> throw ApiError("unknown command $cmd")
        }
    }

    /** JiAi F-series commands are named after the setting they change; intervals are in seconds, 0 is off. */
    private fun jiAiCommand(config: MutableMap<String, Any?>, cmd: String, p: List<String>) {
        when (cmd) {
            "wdstart", "bldstart" -> config[cmd] = p.num(0)
            "location" -> config += mapOf("gpsswitch" to p.num(0, 0..1), "location" to p.num(1))
            "sleep" -> config += mapOf("sleepSwitch" to p.num(0, 0..1).toString(), "sleepTimeStart" to p.time(1, 4), "sleepTimeEnd" to p.time(2, 4))
            "calibrate" -> config += mapOf(
                "calibrateSbp" to p.num(0).toDouble(), "calibrateDbp" to p.num(1).toDouble(),
                "calibrateAge" to p.num(2), "calibrateSex" to p.num(3),
            )
            else -> throw ApiError("unknown command $cmd")
        }
    }
}
