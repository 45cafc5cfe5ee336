// Stand-in for RxHttp's parsers (rxhttp is not served by a registry): Parser and TypeParser.
package rxhttp.wrapper.parse

import okhttp3.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Turns a successful response into the value a request is awaited for. */
fun interface Parser<T> {
    fun onParse(response: Response): T
}

/** A parser whose value type comes from its subclass's type argument. */
abstract class TypeParser<T> : Parser<T> {
    @JvmField
    protected val types: Array<Type>

    protected constructor() {
        var c: Class<*> = javaClass
        while (c.genericSuperclass !is ParameterizedType) c = c.superclass
        types = (c.genericSuperclass as ParameterizedType).actualTypeArguments
    }
}
