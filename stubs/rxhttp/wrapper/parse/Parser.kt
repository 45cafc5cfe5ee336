// Stand-in for RxHttp's parsers (rxhttp is not served by a registry): Parser, TypeParser and SimpleParser.
package rxhttp.wrapper.parse

import com.google.gson.Gson
import okhttp3.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Turns a successful response into the value a request is awaited for. */
fun interface Parser<T> {
    fun onParse(response: Response): T
}

/** A parser whose value type comes from its subclass's type argument, or is given. */
abstract class TypeParser<T> : Parser<T> {
    @JvmField
    protected val types: Array<Type>

    protected constructor() {
        var c: Class<*> = javaClass
        while (c.genericSuperclass !is ParameterizedType) c = c.superclass
        types = (c.genericSuperclass as ParameterizedType).actualTypeArguments
    }

    protected constructor(type: Type) {
        types = arrayOf(type)
    }
}

/** Reads the whole body as T: the text itself for String, else JSON through Gson. */
open class SimpleParser<T> : TypeParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    @Suppress("UNCHECKED_CAST")
    override fun onParse(response: Response): T {
        val text = response.body!!.string()
        return if (types[0] == String::class.java) text as T else Gson().fromJson(text, types[0])
    }
}
