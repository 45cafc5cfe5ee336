/*
 * Turns one named SharedPreferences file into Kotlin property delegates: each read goes to the
 * file, and each write is queued through an editor's apply().
 */
package com.zenvolix.maiyue.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.huawei.haf.application.BaseApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A named key-value store over SharedPreferences. Its members hand out property delegates, one key
 * each; the preferences are those of the running application.
 */
class KeyValueStore(private val name: String) {
    /**
     * The preferences are looked up again on every access rather than once at construction.
     */
    private val prefs: SharedPreferences
        get() = BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Pairs a typed reader with a typed writer. Each set opens a new editor, runs put and calls
     * apply(), which saves in the background.
     */
    private fun <T> delegate(get: SharedPreferences.() -> T, put: SharedPreferences.Editor.(T) -> Unit) =
            object : ReadWriteProperty<Any?, T> {
                override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.get()
                override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = prefs.edit().apply { put(value) }.apply()
            }

    /** Null removes the key. */
    fun string(key: String, default: String? = null) = delegate({ getString(key, default) }, { putString(key, it) })
    /**
     * A missing key reads back as default; the default itself is never stored.
     */
    fun long(key: String, default: Long = 0L) = delegate({ getLong(key, default) }, { putLong(key, it) })
    fun int(key: String, default: Int = 0) = delegate({ getInt(key, default) }, { putInt(key, it) })
    fun boolean(key: String, default: Boolean = false) = delegate({ getBoolean(key, default) }, { putBoolean(key, it) })

    /**
     * Wipes every key in this named file, including any written outside these delegates.
     */
    fun clearAll() = prefs.edit().clear().apply()
}
