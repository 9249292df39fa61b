/*
 * Stores home-feed tiles in table home_data and their child tiles in table mosaic_details, where a
 * child is keyed by its own tile_id together with the parent's tile_id. The database handle and
 * the current instance live in static fields that the constructor sets, and every query goes
 * through Companion.getDatabase. Until one MosaicDao has been built, each method therefore fails
 * with UninitializedPropertyAccessException. Writes are upserts: a SELECT on the key decides
 * between update and insert. Tiles whose tangle_flag is 2 also have their children written by
 * upsertMosaicTiles and read back by loadMosaicDetails, both reached through getInstance.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrovel.mosaic.models.MosaicTileModel;
import com.zenrovel.mosaic.models.TilesRespModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MosaicDao {
   /**
    * Both static fields are overwritten by each constructor call, so all callers see the most
    * recently constructed DAO and its database.
    */
   public static MosaicDao instance;
   public static SQLiteDatabase database;
   public static final MosaicDao.Companion Companion = new MosaicDao.Companion(null);
   private Context context;

   public MosaicDao(Context mContext, SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(mContext, "mContext");
      Intrinsics.checkNotNullParameter(db, "db");
      // Registration happens in the constructor. Building a second DAO with another handle
      // therefore moves getInstance and every later query to that handle.
      MosaicDao.Companion.setInstance(this);
      MosaicDao.Companion.setDatabase(db);
      this.context = mContext;
   }

   /**
    * Like Companion.getDatabase, this is set only by the MosaicDao constructor.
    */
   public static MosaicDao getInstance() {
      if (instance == null) {
         Intrinsics.throwUninitializedPropertyAccessException("instance");
      }
      return instance;
   }

   /**
    * Writes one mosaic_details row for each child in tilemodel's detail list, linking it to the
    * parent through tilemodel's tile_id. A null list makes checkNotNull throw
    * NullPointerException, which is caught below, so nothing is written. Any exception inside the
    * loop is printed and ends the loop, so children after the failing one are not written.
    */
   public final long upsertMosaicTiles(TilesRespModel tilemodel) {
      Intrinsics.checkNotNullParameter(tilemodel, "tilemodel");

      try {
         ArrayList alPatternDetails = tilemodel.getMosaicDetails();
         Intrinsics.checkNotNull(alPatternDetails);
         Iterator iterator = alPatternDetails.iterator();
         Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

         while (iterator.hasNext()) {
            Object next = iterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            MosaicTileModel patternDetails = (MosaicTileModel)next;
            ContentValues contentValues = new ContentValues();
            contentValues.put("tile_id", patternDetails.getTileId());
            contentValues.put("tile_largeImage_path", patternDetails.getTileLargeImagePath());
            contentValues.put("tile_thumb_path", patternDetails.getTileThumbPath());
            contentValues.put("tile_medium_path", patternDetails.getTileMediumPath());
            // parent_tile_id is the outer model's tile_id, which is also the key of the matching
            // home_data row.
            contentValues.put("parent_tile_id", tilemodel.getTileId());
            // Example: child 7 under parent 3 gives "... WHERE tile_id = 7 AND parent_tile_id =
            // 3". A row found means update, otherwise insert.
            String sql = "SELECT tile_id FROM mosaic_details WHERE tile_id = " + patternDetails.getTileId() + " AND parent_tile_id = " + tilemodel.getTileId();
            Cursor cursor = Companion.getDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
               String[] whereArgs = new String[]{String.valueOf(patternDetails.getTileId()), String.valueOf(tilemodel.getTileId())};
               // The update matches the (tile_id, parent_tile_id) pair, so rows under other
               // parents are left as they are.
               Companion.getDatabase().update("mosaic_details", contentValues, "tile_id=? AND parent_tile_id=?", whereArgs);
            } else {
               Companion.getDatabase().insert("mosaic_details", null, contentValues);
            }
            // The cursor is closed before the next child runs its own query.
            if (cursor != null) {
               cursor.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return -1L;
   }

   /**
    * Writes one home_data row keyed by tile_id. The result is the count of affected rows from
    * update when the row exists, or the row id from insert, which is -1 when SQLite rejects the
    * insert. Any exception is printed and also gives -1.
    */
   public final long upsertHomeTile(TilesRespModel mTilesRespModel) {
      Intrinsics.checkNotNullParameter(mTilesRespModel, "mTilesRespModel");

      long lastInsertedID;
      try {
         ContentValues contentValues = new ContentValues();
         contentValues.put("success", mTilesRespModel.getSuccess());
         contentValues.put("tile_id", mTilesRespModel.getTileId());
         contentValues.put("tile_name", mTilesRespModel.getTileName());
         contentValues.put("appr_count", mTilesRespModel.getApprCount());
         contentValues.put("total_tile_count", mTilesRespModel.getTotalTileCount());
         contentValues.put("tile_largeImage_path", mTilesRespModel.getLargeImagePath());
         contentValues.put("tile_thumb_path", mTilesRespModel.getThumbPath());
         contentValues.put("tile_medium_path", mTilesRespModel.getMediumPath());
         contentValues.put("surface", mTilesRespModel.getSurface());
         contentValues.put("color", mTilesRespModel.getColor());
         contentValues.put("ink", mTilesRespModel.getInk());
         contentValues.put("tile_type", mTilesRespModel.getTileType());
         contentValues.put("description", mTilesRespModel.getDescription());
         contentValues.put("user_id", mTilesRespModel.getUserId());
         // users_name is always stored as an empty string and is not taken from the model.
         contentValues.put("users_name", "");
         contentValues.put("mosaicname", mTilesRespModel.getMosaicName());
         contentValues.put("users_image", mTilesRespModel.getUserImage());
         contentValues.put("tiles_comments", mTilesRespModel.getCommentCount());
         contentValues.put("city", mTilesRespModel.getCity());
         contentValues.put("location", mTilesRespModel.getLocation());
         contentValues.put("country", mTilesRespModel.getCountry());
         contentValues.put("created_date", mTilesRespModel.getCreatedDate());
         contentValues.put("modified_date", mTilesRespModel.getModifiedDate());
         contentValues.put("code", mTilesRespModel.getResponseCode());
         contentValues.put("msg", mTilesRespModel.getMessage());
         contentValues.put("tangle_flag", mTilesRespModel.getTangleFlag());
         contentValues.put("appr_id", mTilesRespModel.getApprId());
         // Children are written before the parent row. This happens only for tangle_flag 2 with a
         // non-empty detail list.
         if (mTilesRespModel.getTangleFlag() == 2 && mTilesRespModel.getMosaicDetails() != null) {
            Collection mosaicDetails = mTilesRespModel.getMosaicDetails();
            Intrinsics.checkNotNull(mosaicDetails);
            if (!mosaicDetails.isEmpty()) {
               // getInstance returns the last constructed DAO, which may differ from this one, but
               // both use the same static database.
               MosaicDao mosaic = MosaicDao.getInstance();
               mosaic.upsertMosaicTiles(mTilesRespModel);
            }
         }

         contentValues.put("view_mode", mTilesRespModel.getViewMode());
         contentValues.put("permisson_type", mTilesRespModel.getPermissionType());
         contentValues.put("creators_name", mTilesRespModel.getCreatorsName());
         // Stored from isSelected. loadHomeTiles reads this column back through setChecked and
         // treats any nonzero value as true.
         contentValues.put("isappreciated", mTilesRespModel.isSelected());
         contentValues.put("video_thumb", mTilesRespModel.getVideoThumb());
         contentValues.put("user_account_status", mTilesRespModel.getAccountStatus());
         // Example: tile 42 gives "... where tile_id = 42". A match leads to update with whereArgs
         // ["42"], and no match leads to insert.
         String sql = "SELECT  tile_id FROM home_data where tile_id = " + mTilesRespModel.getTileId();
         Cursor cursor = Companion.getDatabase().rawQuery(sql, null);
         if (cursor != null && cursor.moveToFirst()) {
            String[] whereArgs = new String[]{String.valueOf(mTilesRespModel.getTileId())};
            lastInsertedID = Companion.getDatabase().update("home_data", contentValues, "tile_id=?", whereArgs);
         } else {
            lastInsertedID = Companion.getDatabase().insert("home_data", null, contentValues);
         }
         if (cursor != null) {
            cursor.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
         lastInsertedID = -1L;
      }

      return lastInsertedID;
   }

   /**
    * Builds one TilesRespModel per home_data row, copying each column it finds by name and
    * skipping columns that are absent, since getColumnIndex returns -1 for those. An empty table
    * gives an empty list. An exception is printed and stops the read, and the method returns the
    * rows collected up to that point.
    */
   public final ArrayList<TilesRespModel> loadHomeTiles() {
      ArrayList<TilesRespModel> tileList = new ArrayList<>();
      String selectQuery = "SELECT  * FROM home_data";
      Cursor cursor = Companion.getDatabase().rawQuery(selectQuery, null);
      if (cursor != null) {
         try {
            if (cursor.moveToFirst()) {
               while (!cursor.isAfterLast()) {
                  TilesRespModel userHome = new TilesRespModel();
                  int column_index = cursor.getColumnIndex("success");
                  if (column_index >= 0) {
                     userHome.setSuccess(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_id");
                  if (column_index >= 0) {
                     userHome.setTileId(cursor.getInt(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_name");
                  if (column_index >= 0) {
                     userHome.setTileName(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("appr_count");
                  if (column_index >= 0) {
                     userHome.setApprCount(cursor.getInt(column_index));
                  }

                  // Read without the index check, unlike the other columns, so total_tile_count
                  // must be present; otherwise the exception ends the load.
                  userHome.setTotalTileCount(cursor.getInt(cursor.getColumnIndex("total_tile_count")));
                  column_index = cursor.getColumnIndex("tile_largeImage_path");
                  if (column_index >= 0) {
                     userHome.setLargeImagePath(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_thumb_path");
                  if (column_index >= 0) {
                     userHome.setThumbPath(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_medium_path");
                  if (column_index >= 0) {
                     userHome.setMediumPath(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("surface");
                  if (column_index >= 0) {
                     userHome.setSurface(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("color");
                  if (column_index >= 0) {
                     userHome.setColor(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("ink");
                  if (column_index >= 0) {
                     userHome.setInk(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_type");
                  if (column_index >= 0) {
                     userHome.setTileType(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("description");
                  if (column_index >= 0) {
                     userHome.setDescription(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("user_id");
                  if (column_index >= 0) {
                     // user_id is read as text and parsed. A null value fails checkNotNull and a
                     // non-numeric one fails parseInt, and either one ends the load with the rows
                     // collected so far.
                     String value = cursor.getString(column_index);
                     Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
                     userHome.setUserId(Integer.parseInt(value));
                  }

                  column_index = cursor.getColumnIndex("users_name");
                  if (column_index >= 0) {
                     userHome.setUserName(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("mosaicname");
                  if (column_index >= 0) {
                     userHome.setMosaicName(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("users_image");
                  if (column_index >= 0) {
                     userHome.setUserImage(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tiles_comments");
                  if (column_index >= 0) {
                     // Same text-to-int parse as user_id, with the same failure cases.
                     String value = cursor.getString(column_index);
                     Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
                     userHome.setCommentCount(Integer.parseInt(value));
                  }

                  column_index = cursor.getColumnIndex("city");
                  if (column_index >= 0) {
                     userHome.setCity(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("location");
                  if (column_index >= 0) {
                     userHome.setLocation(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("country");
                  if (column_index >= 0) {
                     userHome.setCountry(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("created_date");
                  if (column_index >= 0) {
                     userHome.setCreatedDate(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("modified_date");
                  if (column_index >= 0) {
                     userHome.setModifiedDate(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("code");
                  if (column_index >= 0) {
                     userHome.setResponseCode(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tangle_flag");
                  if (column_index >= 0) {
                     userHome.setTangleFlag(cursor.getInt(column_index));
                  }

                  column_index = cursor.getColumnIndex("msg");
                  if (column_index >= 0) {
                     userHome.setMessage(cursor.getString(column_index));
                  }

                  // The children are fetched by tile_id, which is already read above. An empty
                  // result leaves the model's mosaic details unset rather than set to an empty
                  // list.
                  if (userHome.getTangleFlag() == 2) {
                     MosaicDao mosaic = MosaicDao.getInstance();
                     ArrayList mosaicDetails = mosaic.loadMosaicDetails(userHome.getTileId());
                     if (mosaicDetails != null && !mosaicDetails.isEmpty()) {
                        userHome.setMosaicDetails(mosaicDetails);
                     }
                  }

                  column_index = cursor.getColumnIndex("appr_id");
                  if (column_index >= 0) {
                     userHome.setApprId(cursor.getInt(column_index));
                  }

                  column_index = cursor.getColumnIndex("view_mode");
                  if (column_index >= 0) {
                     userHome.setViewMode(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("permisson_type");
                  if (column_index >= 0) {
                     userHome.setPermissionType(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("creators_name");
                  if (column_index >= 0) {
                     userHome.setCreatorsName(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("isappreciated");
                  if (column_index >= 0) {
                     boolean appreciated;
                     // Any nonzero stored value means appreciated; for example, 1 reads back as
                     // true and 0 as false.
                     if (cursor.getInt(column_index) != 0) {
                        appreciated = true;
                     } else {
                        appreciated = false;
                     }

                     userHome.setChecked(appreciated);
                  }

                  column_index = cursor.getColumnIndex("video_thumb");
                  if (column_index >= 0) {
                     userHome.setVideoThumb(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("user_account_status");
                  if (column_index >= 0) {
                     userHome.setAccountStatus(cursor.getInt(column_index));
                  }

                  tileList.add(userHome);
                  // Advances one row; the loop ends when isAfterLast turns true after the last
                  // row.
                  cursor.moveToNext();
               }

               cursor.close();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return tileList;
   }

   /**
    * Returns the children stored under one parent. For example, parentTileId 3 gives "... WHERE
    * parent_tile_id = 3". No match gives an empty list, and an exception stops reading and returns
    * the rows collected so far.
    */
   public final ArrayList<MosaicTileModel> loadMosaicDetails(int parentTileId) {
      ArrayList<MosaicTileModel> tileList = new ArrayList<>();
      String selectQuery = "SELECT  * FROM mosaic_details WHERE parent_tile_id = " + parentTileId;
      Cursor cursor = Companion.getDatabase().rawQuery(selectQuery, null);
      if (cursor != null) {
         try {
            if (cursor.moveToFirst()) {
               while (!cursor.isAfterLast()) {
                  MosaicTileModel mosaicDetails = new MosaicTileModel();
                  int column_index = cursor.getColumnIndex("tile_id");
                  if (column_index >= 0) {
                     mosaicDetails.setTileId(cursor.getInt(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_largeImage_path");
                  if (column_index >= 0) {
                     mosaicDetails.setTileLargeImagePath(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_thumb_path");
                  if (column_index >= 0) {
                     mosaicDetails.setTileThumbPath(cursor.getString(column_index));
                  }

                  column_index = cursor.getColumnIndex("tile_medium_path");
                  if (column_index >= 0) {
                     mosaicDetails.setTileMediumPath(cursor.getString(column_index));
                  }

                  tileList.add(mosaicDetails);
                  cursor.moveToNext();
               }

               cursor.close();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return tileList;
   }

   /**
    * Empties home_data only; child rows in mosaic_details stay until clearMosaicDetails is called.
    */
   public final void clearHomeTiles() {
      Companion.getDatabase().delete("home_data", null, null);
   }

   /**
    * Removes the home row and then all of its children. For example, tileId 5 deletes home_data
    * tile 5 and every mosaic_details row with parent_tile_id 5.
    */
   public final void deleteHomeTile(int tileId) {
      Companion.getDatabase().delete("home_data", "tile_id = " + tileId, null);
      this.deleteMosaicDetails(tileId);
   }

   public final void clearMosaicDetails() {
      Companion.getDatabase().delete("mosaic_details", null, null);
   }

   public final void deleteMosaicDetails(int parentTileId) {
      Companion.getDatabase().delete("mosaic_details", "parent_tile_id = " + parentTileId, null);
   }

   /**
    * Static accessors for the shared database and instance that the constructor fills.
    */
   public static final class Companion {
      /**
       * The marker constructor only delegates to the private one and is used to build the static
       * Companion field.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      /**
       * The value is set only once a MosaicDao has been constructed. Before that, control goes to
       * Intrinsics.throwUninitializedPropertyAccessException.
       */
      public final SQLiteDatabase getDatabase() {
         SQLiteDatabase database = MosaicDao.database;
         if (database != null) {
            return database;
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("database");
            // Not reached, because the call above always throws.
            return null;
         }
      }

      /**
       * Passing null throws NullPointerException through checkNotNullParameter, so the field is
       * never reset to null here.
       */
      public final void setDatabase(SQLiteDatabase database) {
         Intrinsics.checkNotNullParameter(database, "<set-?>");
         MosaicDao.database = database;
      }

      public final void setInstance(MosaicDao instance) {
         Intrinsics.checkNotNullParameter(instance, "<set-?>");
         MosaicDao.instance = instance;
      }
   }
}
