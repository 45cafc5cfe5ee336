package com.zenvolix.maiyue.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.Response
import rxhttp.wrapper.parse.TypeParser
import java.io.IOException
import java.lang.reflect.Type

/**
 * The server's reply: `{"code": 200, "msg": "...", "data": ...}`. Any other code is a failure whose
 * msg the parsers throw as an [ApiException].
 */
data class ResultBodyData<T>(val code: Int, val msg: String?, val data: T?) {
    companion object {
        const val SUCCESS = 200
    }
}

/** A reply whose code is not [ResultBodyData.SUCCESS]. */
class ApiException(val code: Int, message: String?) : IOException(message)

private val gson = Gson()

/** Reads the envelope, throws for a failure code, and gives the code, msg and raw data. */
private fun Response.envelope(): Triple<Int, String?, JsonElement?> {
    val json = JsonParser.parseString(body!!.string()).asJsonObject
    val code = json.get("code")?.takeUnless { it.isJsonNull }?.asInt ?: -1
    val msg = json.get("msg")?.takeUnless { it.isJsonNull }?.asString
    if (code != ResultBodyData.SUCCESS) throw ApiException(code, msg)
    return Triple(code, msg, json.get("data")?.takeUnless { it.isJsonNull })
}

/** Data as [type]; for String, a JSON string gives its text and anything else its JSON text. */
@Suppress("UNCHECKED_CAST")
private fun <T> JsonElement.to(type: Type): T =
        if (type == String::class.java) (if (isJsonPrimitive) asString else toString()) as T else gson.fromJson(this, type)

/** The envelope's data as T; null data is an error, except for String (empty) and Any (Unit). */
abstract class ResultBodyDataParser<T> : TypeParser<T>() {
    @Suppress("UNCHECKED_CAST")
    override fun onParse(response: Response): T {
        val data = response.envelope().third
        return when {
            data != null -> data.to(types[0])
            types[0] == String::class.java -> "" as T
            types[0] == Any::class.java -> Unit as T
            else -> throw ApiException(ResultBodyData.SUCCESS, "data is null")
        }
    }
}

/** The envelope's data as a list of T; null data is an empty list. */
abstract class ResultBodyArrayParser<T> : TypeParser<MutableList<T>>() {
    override fun onParse(response: Response): MutableList<T> {
        val data = response.envelope().third ?: return mutableListOf()
        return data.to(TypeToken.getParameterized(MutableList::class.java, types[0]).type)
    }
}

/** The whole envelope, its data read as T. */
abstract class ResultBodyParser<T> : TypeParser<ResultBodyData<T>>() {
    override fun onParse(response: Response): ResultBodyData<T> {
        val (code, msg, data) = response.envelope()
        return ResultBodyData(code, msg, data?.to<T>(types[0]))
    }
}
