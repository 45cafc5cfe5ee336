package backend

import backend.BackendServer.ApiError
import backend.BackendServer.Call
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Part of the backend stand-in: the home, personal and content endpoints (home tab, the health tab's page, articles,
 * pop-ups, messages, Health Kit, doctor, CVD, questionnaire, regions, profile, family members), computed from the Store.
 *
 * Tables (records are plain maps; keys as below):
 * - "measure" (shared): the cards read "heart_rate", "bs" (value1 period 1 fasting, 2 after a meal, 3 before a meal,
 *   4 random; value2 mmol/L), "bp", "blood_fat" (value1 LDL, value2 HDL, value3 total cholesterol, mmol/L),
 *   "sleep" (value1 seconds asleep), "tw", "spo2", "weight" (value1 kg; BMI from the height, else value2), "sport" (value1 steps, value2 kcal,
 *   value3 metres); "sport_single" workouts carry "duration" in seconds (in the record or its object1).
 * - "article": pid (else id), articleDuid, contentType, link, title, cover, type, releaseStatus.
 * - "advert": imgUrl, link, title, optional startTime/endTime (epoch ms).
 * - "message" (system messages) and "reply" (replies to the user's comments): uid, title, content, createTime, read.
 * - "location": the uploaded positions. "healthKit": uid, state (1 authorized), code, time.
 * - "doctor": id, name, avatar; "doctorBind": uid, doctorId. "region": id, name, parentId (none for a country).
 * - "questionnaireResult": uid, questionnairePid, score, result, createTime.
 * A user's weekly exercise target in minutes is the account's "targetDuration" (150 until set, as in DataEndpoints).
 */
object HomeEndpoints {
    fun install(server: BackendServer) {
        val s = server.store
        home(server, s)
        content(server, s)
        personal(server, s)
        family(server, s)
    }

    private class Card(val type: String, val name: String, val measure: String)

    private val cards = listOf(
        Card("Heart", "Heart rate", "heart_rate"), Card("BloodSugar", "Blood sugar", "bs"),
        Card("BloodPressure", "Blood pressure", "bp"), Card("BloodLipids", "Blood lipids", "blood_fat"),
        Card("Sleep", "Sleep", "sleep"), Card("Temperature", "Body temperature", "tw"), Card("SpO2", "Blood oxygen", "spo2"),
        Card("Weight", "Weight", "weight"), Card("Exercise", "Exercise", "sport"),
    )

    /** A card's latest reading as CardData carries it, with the risk it shows (null when normal). */
    private class Reading(val v1: Double, val v2: Double, val v3: Double, val time: Long, val risk: String?, val analyse: String?)

    private fun home(server: BackendServer, s: Store) {
        server.route("GET", "/user/home/getHealthCards") { c ->
            val uid = s.member(c)
            val withData = c.str("fetchHealth") != "false"
            cards.map { card ->
                val r = if (withData) s.reading(uid, card) else null
                linkedMapOf(
                    "cardType" to card.type, "cardName" to card.name, "cardSubName" to null, "cardImg" to null,
                    "cardData" to r?.let {
                        linkedMapOf("value1" to it.v1, "value2" to it.v2, "value3" to it.v3, "recordTime" to it.time, "analyseData" to it.analyse)
                    },
                )
            }
        }
        server.route("GET", "/user/home/getHealthBox") { c ->
            val uid = s.member(c)
            val readings = cards.filter { it.type != "Exercise" }.mapNotNull { s.reading(uid, it) }
            val risks = readings.mapNotNull { it.risk }
            val status = when {
                readings.isEmpty() -> "NONE"
                risks.isEmpty() -> "NORMAL"
                risks.size == 1 -> "LOW"
                risks.size == 2 -> "MIDDLE"
                else -> "HIGH"
            }
            linkedMapOf(
                "healthStatus" to status, "riskList" to risks,
                "riskInterpret" to if (risks.isEmpty()) null else "${risks.size} of ${readings.size} latest readings are out of the normal range: ${risks.joinToString(", ")}.",
                "riskAssessmentDate" to readings.maxOfOrNull { it.time }?.let { format(it, "yyyy-MM-dd") },
            )
        }
        server.route("GET", "/sport/data/user/week/target") { c ->
            val uid = c.req("uid")
            val week = Calendar.getInstance().apply {
                time = parse(c.str("date"), "yyyy-MM-dd")
                add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            val seconds = s.measures(uid, c.str("measureItemType") ?: "sport_single")
                .filter { time(it) in week until week + 7 * DAY }.sumOf { field(it, "duration").num() }
            mapOf("sportDuration" to (seconds / 60).toInt(), "targetDuration" to s.weeklyTarget(uid))
        }
        server.route("POST", "/geography/fence/upload/location") { c ->
            s.user(c.req("mainUserId"))
            s.add("location", "mainUserId" to c.str("mainUserId"), "familyUserId" to c.str("familyUserId"),
                "lat" to c.req("lat").toDouble(), "lon" to c.req("lon").toDouble(), "uuid" to c.str("uuid"),
                "time" to System.currentTimeMillis())
            true
        }
        server.route("GET", "/user/cvd/cvdCalculate") { c -> s.cvd(s.member(c), c.str("date")) }
        server.route("POST", "/questionnaire/newest/result") { c ->
            val uid = s.member(c)
            val pid = c.req("questionnairePid")
            s.table("questionnaireResult").filter { it["uid"]?.toString() == uid && it["questionnairePid"]?.num() == pid.toDouble() }
                .maxByOrNull { (it["createTime"] ?: it["id"]).num() }
                ?.let { mapOf("score" to it["score"].num(), "result" to it["result"]) }
        }
    }

    private fun content(server: BackendServer, s: Store) {
        server.route("GET", "/find/article/list/base/article") { c ->
            s.user(c.req("uid"))
            val before = c.long("fieldIndex")
            s.table("article").asSequence()
                .filter { a -> listOf("type", "releaseStatus").all { k -> c.str(k) == null || a[k].num() == c.double(k) } }
                .filter { before == null || pid(it) < before }
                .sortedByDescending { pid(it) }.take(c.int("pageSize") ?: 10)
                .map {
                    linkedMapOf("pid" to pid(it), "articleDuid" to it["articleDuid"], "contentType" to (it["contentType"] ?: 0),
                        "link" to it["link"], "title" to it["title"], "cover" to it["cover"])
                }.toList()
        }
        server.route("GET", "/advert-popup/getPopup") { c ->
            s.user(c.req("uid"))
            val now = System.currentTimeMillis()
            s.table("advert").filter { now >= it["startTime"].num() && (it["endTime"] == null || now <= it["endTime"].num()) }
                .map { mapOf("imgUrl" to it["imgUrl"], "link" to it["link"], "title" to it["title"]) }
        }
        // The health tab's page, for a member (familyUserId, else uid): page 1 the latest reading of each measurement,
        // page 2 each one's readings oldest first; the tab bar switches them through setCurrentPage(n).
        server.route("GET", "/h5/health") { c ->
            val main = c.req("uid")
            val uid = c.str("familyUserId") ?: main
            if (uid != main && uid !in s.family[main].orEmpty()) throw ApiError("not a family member")
            val rows = cards.map { it to s.measures(uid, it.measure).sortedBy { r -> time(r) } }.filter { it.second.isNotEmpty() }
            fun v(r: Map<String, Any?>) = listOf("value1", "value2", "value3").map { r[it].num() }.filter { it != 0.0 }.joinToString("/")
            val overview = rows.joinToString("") { (card, rs) -> "<li>${card.name}: ${v(rs.last())}</li>" }
            val trend = rows.joinToString("") { (card, rs) -> "<li>${card.name}: ${rs.joinToString(", ") { v(it) }}</li>" }
            BackendServer.Page("<html><body><h3>${s.user(uid)["nickName"]}</h3><ul id=\"p1\">$overview</ul><ul id=\"p2\" hidden>$trend</ul>" +
                "<script>function setCurrentPage(n){for(var i=1;i<=2;i++)document.getElementById('p'+i).hidden=i!=n}</script></body></html>")
        }
        server.route("GET", "/region/all/country/list") { _ -> regions(s, null) }
        server.route("GET", "/region/by/parent") { c -> regions(s, c.long("parentId") ?: throw ApiError("parentId is required")) }
    }

    private fun personal(server: BackendServer, s: Store) {
        server.route("GET", "/sys/message/app/user/count/unread/message") { c -> unread(s, "message", c.req("uid")).size }
        server.route("GET", "/sys/message/app/user/last/message") { c ->
            val uid = c.req("uid")
            last(s, "message", uid)?.let {
                linkedMapOf("title" to it["title"], "content" to it["content"],
                    "createTime" to format(time(it, "createTime"), "yyyy-MM-dd HH:mm"), "unReadNum" to unread(s, "message", uid).size)
            }
        }
        server.route("GET", "/find/comment/reply/last/user") { c ->
            val uid = c.req("uid")
            last(s, "reply", uid)?.let { mapOf("content" to it["content"], "unReadNum" to unread(s, "reply", uid).size) }
        }
        server.route("GET", "/find/comment/reply/un/read/num") { c -> unread(s, "reply", c.req("uid")).size }

        // Health Kit: the authorization page is this server's; opening it (the user's consent) authorizes the uid.
        server.route("GET", "/huawei-healthKit/getAuthorizationUrl") { c ->
            val uid = c.req("uid")
            s.user(uid)
            val code = UUID.randomUUID().toString()
            s.healthKit(uid)["code"] = code
            "${server.baseUrl}huawei-healthKit/authorize?uid=$uid&code=$code"
        }
        server.route("GET", "/huawei-healthKit/authorize") { c ->
            val kit = s.healthKit(c.req("uid"))
            if (kit["code"] == null || kit["code"] != c.str("code")) throw ApiError("authorization request expired")
            kit["code"] = null
            kit["state"] = 1
            kit["time"] = System.currentTimeMillis()
            BackendServer.Page("<html><body>Authorized</body></html>")
        }
        server.route("GET", "/huawei-healthKit/getAuthorizeStatus") { c ->
            val kit = s.healthKit(c.req("uid"))
            val on = kit["state"] == 1
            mapOf("int1" to if (on) 1 else 0, "string1" to if (on) format(time(kit, "time"), "yyyy-MM-dd HH:mm:ss") else "")
        }
        server.route("GET", "/huawei-healthKit/cancelAuthorization") { c ->
            val kit = s.healthKit(c.req("uid"))
            (kit["state"] == 1).also { kit["state"] = 0 }
        }

        // Doctor: a QR code names the doctor (doctorId); without one the doctor with the fewest users is assigned.
        server.route("GET", "/doctor/bind") { c ->
            val uid = c.req("uid")
            s.user(uid)
            val binds = s.table("doctorBind")
            val id = c.str("doctorId")
            val doctor = if (id != null) s.table("doctor").firstOrNull { it["id"].toString() == id }
            else s.table("doctor").minByOrNull { d -> binds.count { it["doctorId"] == d["id"] } }
            if (doctor != null) {
                binds.removeAll { it["uid"] == uid }
                s.add("doctorBind", "uid" to uid, "doctorId" to doctor["id"])
            }
            doctor != null
        }
        server.route("POST", "/doctor/cancel/bind/{uid}") { c -> s.table("doctorBind").removeAll { it["uid"] == c.req("uid") } }

        server.route("POST", "/user/info/update") { c ->
            val uid = c.req("uid")
            val user = s.user(uid)
            c.str("birthday")?.let { user["birthday"] = format(parse(it, "yyyy-MM-dd").time, "yyyy-MM-dd") }
            c.int("sex")?.let { if (it != 0 && it != 1) throw ApiError("sex must be 0 or 1"); user["sex"] = it }
            for (k in listOf("height", "weight", "m62")) c.double(k)?.let {
                if (it <= 0) throw ApiError("$k must be positive")
                user[k] = it
            }
            for (k in listOf("nickName", "avatar")) c.str(k)?.let { user[k] = it }
            s.profile(uid)
        }
    }

    private fun family(server: BackendServer, s: Store) {
        server.route("GET", "/family/getFmList") { c ->
            val main = c.req("mainUserId")
            (listOf(main) + s.family[main].orEmpty()).map {
                val u = s.user(it)
                mapOf("familyUserId" to it, "nickName" to u["nickName"], "avatar" to u["avatar"])
            }
        }
        server.route("GET", "/family/getFmBasic") { c -> s.profile(s.member(c)) }
    }

    private fun regions(s: Store, parent: Long?) = s.table("region")
        .filter { (it["parentId"]?.let { p -> p.num().toLong() }?.takeIf { p -> p != 0L }) == parent }
        .sortedBy { it["id"].num() }.map { mapOf("id" to it["id"].num().toLong(), "name" to it["name"]) }

    private fun unread(s: Store, table: String, uid: String) = s.table(table).filter { it["uid"]?.toString() == uid && it["read"] != true }

    private fun last(s: Store, table: String, uid: String) = s.table(table).filter { it["uid"]?.toString() == uid }.maxByOrNull { time(it, "createTime") }

    /** The latest reading of a card for one member, with its risk as judged from common clinical ranges. */
    private fun Store.reading(uid: String, card: Card, until: Long = Long.MAX_VALUE): Reading? {
        val r = measures(uid, card.measure).filter { time(it) <= until }.maxByOrNull { time(it) } ?: return null
        val t = time(r)
        val (v1, v2, v3) = Triple(r["value1"].num(), r["value2"].num(), r["value3"].num())
        fun plain(risk: String?, a: Double = v1, b: Double = 0.0, c: Double = 0.0) = Reading(a, b, c, t, risk, risk ?: "")
        return when (card.type) {
            "Heart" -> plain(range(v1, 60.0, 100.0, "Heart rate too low", "Heart rate too high"))
            // The card reads value1 as diastolic and value2 as systolic.
            "BloodPressure" -> plain(
                when {
                    v1 >= 140 || v2 >= 90 -> "High blood pressure"
                    v1 < 90 || v2 < 60 -> "Low blood pressure"
                    v1 >= 120 || v2 >= 80 -> "Elevated blood pressure"
                    else -> null
                }, v2, v1, v3)
            "BloodLipids" -> {
                val code = when { v1 < 3.4 -> 1; v1 < 4.1 -> 2; v1 < 4.9 -> 3; else -> 4 }
                Reading(v1, v2, v3, t, if (code > 1) "High LDL cholesterol" else null, code.toString())
            }
            "Sleep" -> plain(range(v1, 6 * 3600.0, 10 * 3600.0, "Too little sleep", "Too much sleep"))
            "Temperature" -> plain(if (v1 >= 37.3) "Fever" else if (v1 < 36.0) "Low body temperature" else null)
            "SpO2" -> plain(if (v1 < 95) "Low blood oxygen" else null)
            "Weight" -> {
                val height = users[uid]?.get("height").num() / 100
                val bmi = if (height > 0) Math.round(v1 / (height * height) * 10) / 10.0 else v2
                val risk = when { bmi == 0.0 -> null; bmi < 18.5 -> "Underweight"; bmi >= 28 -> "Obese"; bmi >= 24 -> "Overweight"; else -> null }
                Reading(v1, bmi, 0.0, t, risk, if (bmi > 0) risk ?: "Normal" else null)
            }
            "BloodSugar" -> {
                val high = bsHigh(v1)
                val risk = range(v2, 3.9, high, "Low blood sugar", "High blood sugar")
                Reading(v1, v2, 0.0, t, risk, risk ?: "血糖正常")
            }
            // Exercise: the totals of the day of the latest record.
            else -> {
                val day = measures(uid, card.measure).filter { format(time(it), "yyyy-MM-dd") == format(t, "yyyy-MM-dd") }
                Reading(day.sumOf { it["value1"].num() }, day.sumOf { it["value2"].num() }, day.sumOf { it["value3"].num() }, t, null, null)
            }
        }
    }

    /**
     * The cardiovascular risk as of [date], from the major risk factors the store knows: age, high blood pressure,
     * high cholesterol, high blood sugar, obesity. Null (no assessment) without a birthday or a blood pressure reading.
     */
    private fun Store.cvd(uid: String, date: String?): Map<String, Any?>? {
        val user = user(uid)
        val until = if (date == null) System.currentTimeMillis() else parse(date, "yyyy-MM-dd HH:mm:ss").time
        val birthday = user["birthday"] as String?
        val bp = reading(uid, cards.first { it.type == "BloodPressure" }, until)
        if (birthday.isNullOrEmpty() || bp == null) return null
        fun read(type: String) = reading(uid, cards.first { it.type == type }, until)
        val lipids = read("BloodLipids")
        val factors = listOfNotNull(
            "Age".takeIf { Store.ageOf(birthday) >= if (user["sex"] == 1) 45 else 55 },
            "High blood pressure".takeIf { bp.risk == "High blood pressure" },
            "High cholesterol".takeIf { lipids != null && (lipids.v1 >= 4.1 || lipids.v3 >= 6.2) },
            "High blood sugar".takeIf { read("BloodSugar")?.risk == "High blood sugar" },
            "Obesity".takeIf { read("Weight")?.risk == "Obese" },
        )
        return linkedMapOf(
            "riskLevel" to when (factors.size) { 0, 1 -> "LOW"; 2 -> "MIDDLE"; else -> "HIGH" },
            "riskInterpret" to if (factors.isEmpty()) "No major cardiovascular risk factor found." else "Risk factors: ${factors.joinToString(", ")}.",
            "assessTime" to until,
        )
    }

    private fun range(v: Double, low: Double, high: Double, lowText: String, highText: String) =
        if (v < low) lowText else if (v > high) highText else null

    /** A record's key, else the same key of its object1 (a map or JSON text). */
    private fun field(r: Map<String, Any?>, key: String): Any? = r[key] ?: r["object1"].let {
        if (it is String) runCatching { Gson().fromJson(it, Map::class.java) }.getOrNull() else it
    }.let { (it as? Map<*, *>)?.get(key) }

    private fun pid(a: Map<String, Any?>) = (a["pid"] ?: a["id"]).num().toLong()

    private fun time(r: Map<String, Any?>, key: String = "recordTime") = r[key].num().toLong()

    private fun format(ms: Long, pattern: String) = SimpleDateFormat(pattern, Locale.ROOT).format(Date(ms))

    private fun parse(text: String?, pattern: String): Date =
        if (text.isNullOrEmpty()) Date() else SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }.parse(text)
            ?: throw ApiError("bad date: $text")

    private const val DAY = 24 * 3600 * 1000L
}

/** A number a record or request holds (a number or its text), 0 when none. */
fun Any?.num(): Double = (this as? Number)?.toDouble() ?: this?.toString()?.toDoubleOrNull() ?: 0.0

/** The upper limit of normal blood sugar in the measuring period (1 and 3 fasting, 2 after a meal, else random). */
fun bsHigh(period: Double) = when (period.toInt()) { 1, 3 -> 6.1; 2 -> 7.8; else -> 11.1 }

/** The weekly exercise target in minutes: the account's own (targetDuration), else the usual 150. */
fun Store.weeklyTarget(uid: String) = users[uid]?.get("targetDuration").num().toInt().takeIf { it > 0 } ?: 150

/** One member's measurements of one type (the shared "measure" table). */
fun Store.measures(uid: String, type: String) = table("measure").filter { it["uid"]?.toString() == uid && it["measureItemType"] == type }

/** The member a home request names (familyUserId), once it is the main user (mainUserId) or one the main user follows. */
fun Store.member(c: Call): String {
    val main = c.req("mainUserId")
    val member = c.str("familyUserId")?.takeIf { it.isNotEmpty() } ?: main
    user(member)
    if (member != main && member !in family[main].orEmpty()) throw ApiError("not a family member")
    return member
}

/** The Health Kit authorization state of a uid (created on first use, not authorized). */
fun Store.healthKit(uid: String): MutableMap<String, Any?> = table("healthKit").firstOrNull { it["uid"] == uid } ?: add("healthKit", "uid" to uid, "state" to 0)

/** The doctor bound to a uid, as the membership info reports it (hasBindDoctor, doctorName, realDoctorAvatar). */
fun Store.doctorOf(uid: String): Map<String, Any?> {
    val id = table("doctorBind").firstOrNull { it["uid"] == uid }?.get("doctorId")
    val doctor = table("doctor").firstOrNull { id != null && it["id"] == id }
    return mapOf("hasBindDoctor" to (doctor != null), "doctorName" to doctor?.get("name"), "realDoctorAvatar" to doctor?.get("avatar"))
}
