/*
 * SQLiteOpenHelper calls onCreate the first time the writable database is opened, and onUpgrade
 * when DATABASE_VERSION exceeds the stored version. Both end in the same three CREATE TABLE
 * statements, so a version bump wipes all rows rather than migrating them. open hands out the
 * helper's single writable handle, and init reuses that handle to empty every table.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.IOException

/**
 * Opens Mosaic2016.sqlite with the tables of MosaicDao (home_data, mosaic_details) and
 * UploadTileDao (table_upload_tile). One helper per process, handed out by [Companion.get].
 */
class DatabaseHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // IF NOT EXISTS makes a repeated call on an existing database leave the tables that are
        // still present as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS home_data (success TEXT, tile_id INTEGER, tile_name TEXT, " +
                "appr_count INTEGER, total_tile_count INTEGER, tile_largeImage_path TEXT, tile_thumb_path TEXT, " +
                "tile_medium_path TEXT, surface TEXT, color TEXT, ink TEXT, tile_type TEXT, description TEXT, " +
                "user_id INTEGER, users_name TEXT, mosaicname TEXT, users_image TEXT, tiles_comments INTEGER, " +
                "city TEXT, location TEXT, country TEXT, created_date TEXT, modified_date TEXT, code TEXT, " +
                "msg TEXT, tangle_flag INTEGER, appr_id INTEGER, view_mode TEXT, permisson_type TEXT, " +
                "creators_name TEXT, isappreciated INTEGER, video_thumb TEXT, user_account_status INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS mosaic_details (tile_id INTEGER, tile_largeImage_path TEXT, " +
                "tile_thumb_path TEXT, tile_medium_path TEXT, parent_tile_id INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS table_upload_tile (upload_tile_id INTEGER, upload_tile_path TEXT, " +
                "upload_tile_status INTEGER, upload_tile_type INTEGER, upload_tile_dateTime TEXT, " +
                "upload_tile_user_id INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        recreate(db)
    }

    /**
     * Called on a reset: every table is dropped and created empty, so the cached feed and the
     * upload queue are gone. The open handle stays valid for MosaicDao and UploadTileDao.
     */
    @Throws(IOException::class)
    fun init(context: Context) {
        recreate(open(context))
    }

    /**
     * writableDatabase opens the file once and returns the same connection afterwards; its first
     * call is what triggers onCreate or onUpgrade.
     */
    fun open(context: Context): SQLiteDatabase = writableDatabase

    private fun recreate(db: SQLiteDatabase) {
        // The drops have to run before onCreate, because CREATE TABLE IF NOT EXISTS would
        // otherwise keep the old tables and their rows.
        for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "Mosaic2016.sqlite"
        private const val DATABASE_VERSION = 1
        /**
         * recreate drops exactly these tables; a table created in onCreate but not listed here
         * would keep its rows on a reset.
         */
        private val TABLES = arrayOf("home_data", "mosaic_details", "table_upload_tile")
        private var instance: DatabaseHelper? = null

        /** Null only without a context. */
        @Synchronized
        fun get(context: Context?): DatabaseHelper? {
            // The application context is kept, so the process-wide helper holds no Activity. Once
            // the helper exists, later calls return it even with a null context, and the context
            // of the first call is the one used.
            if (instance == null && context != null) instance = DatabaseHelper(context.applicationContext)
            return instance
        }
    }
}
