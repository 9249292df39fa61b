/*
 * Holds one shared SQLiteDatabase handle for the app and opens it lazily through the helper
 * returned by DatabaseHelper.Companion.get. getDatabase opens the handle on first use from the
 * application instance. openDatabase keeps a handle that is still open and otherwise replaces it.
 * initDao passes the current handle to a new MosaicDao, which registers it in its static fields.
 * initDao needs a handle, so openDatabase or getDatabase must run before it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenrovel.mosaic.ZenrovelApp;

import kotlin.Unit;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.io.IOException;

import storage.DatabaseHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * A single-constant enum used as a process-wide singleton, so the database field is shared by
 * every caller.
 */
public enum DatabaseManager {
   INSTANCE;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
   private SQLiteDatabase database;
   private final String databasePath = "/data/data/com.example.mosaic/databases/Mosaic2016.sqlite";

   public static void init(Context applicationcontext) {
      Intrinsics.checkNotNullParameter(applicationcontext, "applicationcontext");
      // Clears the cached handle, so the next getDatabase call reopens it through openDatabase.
      INSTANCE.database = null;
      DatabaseHelper databasehelper = DatabaseHelper.Companion.get(applicationcontext);
      if (databasehelper != null) {
         try {
            // An IOException from the helper is only printed, and init still returns normally.
            databasehelper.init(applicationcontext);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public final Unit initDao() {
      ZenrovelApp app = ZenrovelApp.Companion.getInstance();
      if (app != null) {
         // Throws NullPointerException if no handle has been opened yet.
         Intrinsics.checkNotNull(this.database);
         // The new object is not kept here; its constructor stores itself and the handle in
         // MosaicDao's static fields, and later MosaicDao calls read them from there.
         new MosaicDao(app, this.database);
      }

      return Unit.INSTANCE;
   }

   public final SQLiteDatabase getDatabase() {
      // Can still return null when the application instance is null or the helper gives no
      // database.
      if (this.database == null) {
         Context context = ZenrovelApp.Companion.getInstance();
         if (context != null) {
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            this.openDatabase(applicationContext);
         }
      }

      return this.database;
   }

   public final void openDatabase(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      DatabaseHelper databasehelper = DatabaseHelper.Companion.get(context.getApplicationContext());
      // An existing handle that is still open is returned unchanged; a closed or missing one is
      // replaced by whatever the helper opens, which may be null.
      if (this.database != null) {
         Intrinsics.checkNotNull(this.database);
         if (this.database.isOpen()) {
            return;
         }
      }

      SQLiteDatabase opened;
      if (databasehelper != null) {
         opened = databasehelper.open(context);
      } else {
         opened = null;
      }

      this.database = opened;
   }
}
