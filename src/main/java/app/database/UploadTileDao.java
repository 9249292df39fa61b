/*
 * Keeps upload records in table_upload_tile, one row per upload_tile_id. The handle is taken from
 * DatabaseManager once, at construction. If that fails, the handle stays null and each method
 * later throws NullPointerException at checkNotNull. The two list methods run the same query shape
 * for one user, differ only in the upload_tile_status they filter on (0 or 1), and map each row
 * through readUploadTile.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrovel.mosaic.ZenrovelApp;
import com.zenrovel.mosaic.models.UploadTileModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UploadTileDao {
   public static final UploadTileDao.Companion Companion = new UploadTileDao.Companion(null);
   private SQLiteDatabase database;

   /**
    * Opens the shared database through DatabaseManager when the application instance exists, then
    * caches the handle. Exceptions are printed and leave database null.
    */
   public UploadTileDao(Context context) {
      try {
         ZenrovelApp app = ZenrovelApp.Companion.getInstance();
         if (app != null) {
            DatabaseManager.INSTANCE.openDatabase(app);
         }

         this.database = DatabaseManager.INSTANCE.getDatabase();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Maps the row at the cursor's current position. Columns are looked up by name without an
    * absence check, so each one must be in the result set.
    */
   private final UploadTileModel readUploadTile(Cursor cursor) {
      UploadTileModel object = new UploadTileModel();
      object.setTileId(cursor.getInt(cursor.getColumnIndex("upload_tile_id")));
      object.setLabel(cursor.getString(cursor.getColumnIndex("upload_tile_path")));
      object.setTileCount(cursor.getInt(cursor.getColumnIndex("upload_tile_status")));
      object.setImagePath(cursor.getString(cursor.getColumnIndex("upload_tile_dateTime")));
      object.setType(cursor.getInt(cursor.getColumnIndex("upload_tile_user_id")));
      return object;
   }

   /**
    * Example: tileId 9 runs "DELETE FROM table_upload_tile WHERE upload_tile_id = 9".
    */
   public final void deleteUpload(int tileId) {
      String sql = "DELETE FROM table_upload_tile WHERE upload_tile_id = " + tileId;
      SQLiteDatabase db = this.database;
      Intrinsics.checkNotNull(db);
      db.execSQL(sql);
   }

   /**
    * Example: userId 12 selects rows with status 0 and upload_tile_user_id 12. An exception while
    * reading returns null instead of a list, and finally closes the cursor in either case.
    */
   public final List loadPendingUploads(int userId) {
      List<UploadTileModel> uploads = new ArrayList();
      String sql = "SELECT * FROM table_upload_tile WHERE upload_tile_status =0 AND upload_tile_user_id=" + userId;
      SQLiteDatabase db = this.database;
      Intrinsics.checkNotNull(db);
      Cursor cursor = db.rawQuery(sql, null);

      try {
         if (cursor.moveToFirst()) {
            do {
               Intrinsics.checkNotNull(cursor);
               uploads.add(this.readUploadTile(cursor));
            } while (cursor.moveToNext());
         }
      } catch (Exception e) {
         return null;
      } finally {
         cursor.close();
      }

      return uploads;
   }

   /**
    * Same as loadPendingUploads but filters on status 1: an empty result gives an empty list, and
    * a read failure gives null.
    */
   public final List loadCompletedUploads(int userId) {
      List<UploadTileModel> uploads = new ArrayList();
      String sql = "SELECT * FROM table_upload_tile WHERE upload_tile_status =1 AND upload_tile_user_id=" + userId;
      SQLiteDatabase db = this.database;
      Intrinsics.checkNotNull(db);
      Cursor cursor = db.rawQuery(sql, null);

      try {
         if (cursor.moveToFirst()) {
            do {
               Intrinsics.checkNotNull(cursor);
               uploads.add(this.readUploadTile(cursor));
            } while (cursor.moveToNext());
         }
      } catch (Exception e) {
         return null;
      } finally {
         cursor.close();
      }

      return uploads;
   }

   /**
    * The id from insert, which SQLite sets to -1 on failure, is only logged. Exceptions are logged
    * with their message and not rethrown.
    */
   public final long insertUpload(UploadTileModel object) {
      Intrinsics.checkNotNullParameter(object, "object");

      try {
         ContentValues contentValues = new ContentValues();
         contentValues.put("upload_tile_id", object.getTileId());
         contentValues.put("upload_tile_path", object.getLabel());
         contentValues.put("upload_tile_status", object.getTileCount());
         contentValues.put("upload_tile_type", object.getRowCount());
         contentValues.put("upload_tile_dateTime", object.getImagePath());
         contentValues.put("upload_tile_user_id", object.getTileType());
         SQLiteDatabase db = this.database;
         Intrinsics.checkNotNull(db);
         long lastInsertedID = db.insert("table_upload_tile", null, contentValues);
         Log.i("AdvertDAO", "Submit Data Raw Id " + lastInsertedID);
      } catch (Exception e) {
         String message = e.getMessage();
         Intrinsics.checkNotNull(message);
         Log.e("AdvertDAO", message);
      }

      return -1L;
   }

   /**
    * Overwrites the row whose upload_tile_id equals the model's id. upload_tile_path is left out
    * of the values, so the stored path keeps its inserted value.
    */
   public final void updateUpload(UploadTileModel obj) {
      Intrinsics.checkNotNullParameter(obj, "obj");
      ContentValues contentValues = new ContentValues();
      contentValues.put("upload_tile_id", obj.getTileId());
      contentValues.put("upload_tile_status", obj.getTileCount());
      contentValues.put("upload_tile_dateTime", obj.getImagePath());
      contentValues.put("upload_tile_type", obj.getRowCount());
      contentValues.put("upload_tile_user_id", obj.getTileType());
      SQLiteDatabase db = this.database;
      Intrinsics.checkNotNull(db);
      db.update("table_upload_tile", contentValues, "upload_tile_id=" + obj.getTileId(), null);
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }
   }
}
