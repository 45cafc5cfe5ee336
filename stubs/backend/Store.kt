package backend

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random

/**
 * The backend stand-in's own data: accounts, the codes it sent, family links, membership and whatever the app uploads.
 * Records are plain maps whose keys are the JSON names the app reads. Tests seed it through these members.
 */
class Store {
    /** uid → account: the profile the app reads plus phone, email and password. */
    val users = LinkedHashMap<String, MutableMap<String, Any?>>()
    /** phone or e-mail → the last verification code sent to it. */
    val codes = HashMap<String, String>()
    /** main uid → the uids of the family members it follows. */
    val family = HashMap<String, MutableList<String>>()
    /** uid → membership; absent means 'not a member'. Only a test's own call sets it. */
    val vip = HashMap<String, MutableMap<String, Any?>>()
    /** Everything else, by table name: each endpoint area keeps its records here (see the *Endpoints files). */
    val tables = HashMap<String, MutableList<MutableMap<String, Any?>>>()
    private var nextUid = 10001
    private var nextId = 1L

    fun table(name: String): MutableList<MutableMap<String, Any?>> = tables.getOrPut(name) { ArrayList() }

    /** Adds a record to a table, with a fresh numeric "id" unless it has one. */
    fun add(table: String, vararg fields: Pair<String, Any?>): MutableMap<String, Any?> {
        val record = linkedMapOf(*fields)
        record.putIfAbsent("id", nextId++)
        table(table) += record
        return record
    }

    fun user(uid: String): MutableMap<String, Any?> = users[uid] ?: throw BackendServer.ApiError("no such user: $uid")

    fun findBy(key: String, value: String?): MutableMap<String, Any?>? =
        if (value.isNullOrEmpty()) null else users.values.firstOrNull { it[key] == value }

    /** Creates an account; the profile stays empty (height, weight, m62 0, no birthday) until it is completed. */
    fun addUser(phone: String? = null, email: String? = null, password: String? = null, nickName: String? = null): MutableMap<String, Any?> {
        val uid = (nextUid++).toString()
        val record = linkedMapOf<String, Any?>(
            "uid" to uid, "nickName" to (nickName ?: phone ?: email), "avatar" to null, "sex" to 1, "age" to 0,
            "birthday" to null, "height" to 0.0, "weight" to 0.0, "m62" to 0.0,
            "phone" to phone, "email" to email, "password" to password, "targetFlag" to 0,
        )
        users[uid] = record
        return record
    }

    /** Sends (stores) a fresh 4-digit code for a phone number or e-mail address. */
    fun sendCode(to: String): String = String.format(Locale.ROOT, "%04d", Random.nextInt(10000)).also { codes[to] = it }

    /** Checks a code sent earlier; a code is good once. */
    fun checkCode(to: String?, code: String?) {
        if (to.isNullOrEmpty() || code.isNullOrEmpty() || codes[to] != code) throw BackendServer.ApiError("wrong verification code")
        codes.remove(to)
    }

    /** The profile as the app's User reads it, with the age computed from the birthday. */
    fun profile(uid: String): Map<String, Any?> {
        val u = user(uid)
        val out = LinkedHashMap<String, Any?>()
        for (k in listOf("uid", "nickName", "avatar", "sex", "birthday", "height", "weight", "m62")) out[k] = u[k]
        out["age"] = ageOf(u["birthday"] as String?)
        return out
    }

    companion object {
        fun ageOf(birthday: String?): Int {
            if (birthday.isNullOrEmpty()) return 0
            val born = Calendar.getInstance().apply { time = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(birthday)!! }
            val now = Calendar.getInstance()
            var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--
            return maxOf(age, 0)
        }
    }
}
