/*
 * A Room database with the single Relative table and a DAO that observes, looks up and replaces
 * relatives. obtain keeps one database per application Context and builds a new one when
 * BaseApplication.getContext returns a different object.
 */
package com.zenvolix.maiyue.database

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Transaction
import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.entity.Relative
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Schema version 1, not exported, and the builder below adds no migrations.
 */
@Database(entities = [Relative::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun relativeDao(): RelativeDao

    companion object {
        private var instance: AppDatabase? = null
        private var owner: Context? = null

        /** The database of the running application. */
        @JvmStatic
        @Synchronized
        fun obtain(): AppDatabase {
            val context = BaseApplication.getContext()
            // The context is compared by identity, so the database is built on the first call and
            // again only when the context object changes. @Synchronized keeps two threads from
            // building it at the same time.
            if (owner !== context) {
                instance = Room.databaseBuilder(context, AppDatabase::class.java, "maiyue.db").build()
                owner = context
            }
            return instance!!
        }
    }
}

@Dao
abstract class RelativeDao {
    /**
     * Room runs LiveData queries off the main thread and emits again whenever the table changes.
     */
    @Query("SELECT * FROM Relative")
    abstract fun getRelatives(): LiveData<List<Relative>>

    /**
     * A blocking query that returns null when no row matches. getRelative runs it on the IO
     * dispatcher.
     */
    @Query("SELECT * FROM Relative WHERE familyUserId = :familyUserId")
    abstract fun findRelative(familyUserId: String): Relative?

    @Query("DELETE FROM Relative")
    abstract fun deleteAll()

    /**
     * REPLACE overwrites any row whose primary key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(relatives: List<Relative>)

    /** Replaces the stored relatives with these. */
    @Transaction
    open fun replaceAll(relatives: List<Relative>) {
        // Both steps run in one transaction, so a failure leaves the old rows in place and
        // observers are notified after it ends.
        deleteAll()
        insertAll(relatives)
    }

    suspend fun getRelative(familyUserId: String): Relative? = withContext(Dispatchers.IO) { findRelative(familyUserId) }
}
