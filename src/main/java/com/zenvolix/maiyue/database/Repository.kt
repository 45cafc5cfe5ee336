package com.zenvolix.maiyue.database

import com.zenvolix.maiyue.entity.Relative
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.getRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.tryAwait
import rxhttp.toParser

object Repository {
    /**
     * Reloads the signed-in user's relatives from the server into the database, which the member
     * lists observe. Nothing changes when nobody is signed in or the request fails.
     */
    suspend fun updateRelative() {
        val uid = UserConfigMMKV.user?.uid ?: return
        val relatives = getRequest("/family/getFmList", mapOf("mainUserId" to uid))
                .toParser(object : ResultBodyArrayParser<Relative>() {})
                .tryAwait() ?: return
        withContext(Dispatchers.IO) { AppDatabase.obtain().relativeDao().replaceAll(relatives) }
    }
}
