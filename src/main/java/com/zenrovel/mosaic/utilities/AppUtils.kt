/*
 * Gathers app-wide helpers in one singleton: translating choice values between the fixed English
 * arrays from getChoiceArray and the localized string-array resources, building a country map,
 * formatting timestamps, checking connectivity, and reshaping and saving bitmaps. Translation
 * works by position: indexOfItem finds a prefix match in one array, and the entry at the same
 * index is read from the other array, so both arrays for a resource id must keep the same order.
 * The country map is keyed by English name with the localized name as value, and
 * getCountryKeyByLocalName and getLocalCountryName search that map. Saving needs an image in the
 * shared bitmap field first: setBitmap must run before saveBitmapToFile, which writes the image as
 * a JPEG and then recycles it.
 */
package com.zenrovel.mosaic.utilities

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo


import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

object AppUtils {
    private val TAG = "AppUtility"
    /**
     * Holds the image passed to setBitmap until saveBitmapToFile writes it. The field is shared by
     * every caller of this object, so a later setBitmap replaces an earlier one.
     */
    private var bitmap : Bitmap? = null

    /**
     * Orders the map for display: United States first, Canada second, then the rest by ascending
     * localized name (the value). Insertion order is kept because linkedMapOf builds a
     * LinkedHashMap. getCountryMap drops names that start with the US or Canada names, so those
     * two are not duplicated here. If anything throws, the entries inserted so far are returned.
     */
    private fun sortCountryMap(li: HashMap<String, String>): HashMap<String, String> {
        val sortedMap = linkedMapOf<String, String>()
        try {
            val list: List<Map.Entry<String, String>> = LinkedList(li.entries)
            // String.compareTo compares UTF-16 code units and does not use locale collation, so
            // accented or non-Latin names can sort differently from a local alphabet.
            Collections.sort(list, Comparator { o1, o2 -> (o1.value as Comparable<String?>).compareTo(o2.value) })

            // Adding US at first
            var countryName = Locale("", "US").getDisplayCountry(Locale.ENGLISH)
            // The key is always the English name. The value uses the device language only when
            // isLocaleSupported accepts it, and is English otherwise.
            var localCountryName = Locale("", "US").getDisplayCountry(if(!isLocaleSupported()) Locale.ENGLISH else Locale.getDefault())
            sortedMap[countryName] = localCountryName

            // Adding CA at second
            countryName = Locale("", "CA").getDisplayCountry(Locale.ENGLISH)
            localCountryName = Locale("", "CA").getDisplayCountry(if(!isLocaleSupported()) Locale.ENGLISH else Locale.getDefault())
            sortedMap[countryName] = localCountryName

            // Adding others in sorted order
            for ((key, value) in list) {
                sortedMap[key] = value
            }
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
        return sortedMap
    }

    /**
     * Maps a localized item back to its English choice. It finds itemValue by prefix in the
     * localized resource array, then returns the English entry at the same index. For example, a
     * match at index 2 of the localized surface array returns "Bijou tile". Nothing here catches
     * errors: when no entry matches, the index is -1 and the array access throws. An id with no
     * English array throws at the !! operator.
     */
    fun getLocalizedItem(activity : Activity, arrayResId : Int, itemValue: String) : String {
        var localItem = ""
        // An itemValue equal to "" (ignoring case) returns "" without any lookup.
        if(!itemValue.equals("", ignoreCase = true)) {
            val localArray = activity.resources.getStringArray(arrayResId)
            val index = indexOfItem(localArray, itemValue)
            localItem = getChoiceArray(arrayResId)!![index]
        }
        return localItem
    }

    /**
     * Does the reverse of getLocalizedItem: it finds value by prefix in the English array and
     * returns the localized resource entry at that index. If there is no match (index -1) or the
     * id is unknown, the exception is caught and logged, and the method returns an empty string.
     */
    fun translateItem(activity : Activity, arrayResId : Int, value: String?) : String {
        return try {
            val englishArray = getChoiceArray(arrayResId)
            val index = indexOfItem(englishArray, value)
            val localArray = activity.resources.getStringArray(arrayResId)
            localArray[index]
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
            ""
        }
    }

    /**
     * Returns the fixed English texts for a choice resource id, and null for any other id. Callers
     * match these entries to the localized resource by index, so each list must stay in the same
     * order as its string-array resource.
     */
    fun getChoiceArray(arrayResId: Int): Array<String>? {
        when (arrayResId) {
            R.array.privacy_array -> return arrayOf("Public", "Private", "Both")
            R.array.tile_type_array -> return arrayOf(
                "Non-Representational", "Zenrovel Inspired Art (ZIA)", "Other"
            )
            R.array.color_array -> return arrayOf("White", "Black", "Tan", "Gray", "Translucen-Z", "Other")
            R.array.inkcolor_array -> return arrayOf("Black", "White", "Renaissance", "Multi-colored", "Other")
            R.array.surface_array -> return arrayOf(
                "Zenrovel 3.5 in (89mm) square tile",
                "Zenrovel Apprentice tile",
                "Bijou tile",
                "Opus tile",
                "Zendala tile",
                "3Z",
                "Phi",
                "5xPhive",
                "Other"
            )
            R.array.home_flagArray -> return arrayOf(
                "Inappropriate Content",
                "I created this, but I did not upload it. Please remove it.",
                "Other"
            )
            R.array.Search_groupArray_subscription -> return arrayOf("All Tiles", "Artists")
            R.array.Search_groupArray -> return arrayOf(
                "All Tiles",
                "My Tiles",
                "Other's Tiles I've Uploaded",
                "Tiles I've Appreciated",
                "Artists",
                "Messages",
                "My Mosaics",
                "My Feed"
            )
            R.array.About_urlNameArray -> return arrayOf(
                "The Zenrovel Method",
                "The Zenrovel Mosaic™ App",
                "Global Zenrovel Waterfall",
                "Zenrovel Mosaic Menu",
                "Home Feed",
                "Appreciate an Artist",
                "Appreciate a Tile",
                "Upload a Tile",
                "Make a Tile Private or Public",
                "Hashtags",
                "Search",
                "Mosaics",
                "My Mosaics: Tiles That I Created",
                "My Mosaics: Other’s Tiles I’ve Uploaded",
                "My Mosaics: Tiles I’ve Appreciated",
                "Flag a Tile",
                "User Settings",
                "In-App Messages",
                "Upload Another Zenrovel Artist’s Tile",
                "“Tag” a User",
                "Comments",
                "Subscription Fees",
                "More Information"
            )
            R.array.settings_type_array -> return arrayOf("All", "Non-Representational", "Zenrovel Inspired Art (ZIA)")
            R.array.settings_disp_tileno_array -> return arrayOf("1", "2", "3", "4", "5")
            R.array.settings_disp_secs_array -> return arrayOf("3 sec", "5 sec", "7 sec", "10 sec")
            R.array.settings_disp_autorun_secs_array -> return arrayOf("10 sec", "15 sec", "30 sec", "60 sec")
        }
        return null
    }

    fun isDisabled(): Boolean {
        return false
    }

    /**
     * Builds one English-name to localized-name entry per ISO country code. It skips a code when
     * the localized name is blank, already present as a value, or starts with the localized name
     * of Canada or the United States. sortCountryMap adds those two back at the front. If an
     * exception occurs before sorting, the unsorted map built so far is returned.
     */
    fun getCountryMap(): HashMap<String, String> {
        var countries : HashMap<String, String> = HashMap()

        try {
            val isoCountries = (if(!isLocaleSupported()) Locale.getISOCountries() else Locale.getISOCountries()).iterator()
            
            for(countryName in isoCountries) {
                val locale = Locale("", countryName)
                val localCountryName = locale.getDisplayCountry(if(!isLocaleSupported()) Locale.ENGLISH else Locale.getDefault())
                // The containsValue check drops a code whose display name repeats one already
                // added, so each localized name appears only once.
                if (localCountryName.length > 0 && !countries.containsValue(localCountryName)) {
                    val canadaCountryNameLocal = Locale("", "CA").getDisplayCountry(if(!isLocaleSupported()) Locale.ENGLISH else Locale.getDefault())
                    // Uses startsWith rather than equals, so any other country whose localized
                    // name begins with the Canada or United States name is also left out.
                    if (!localCountryName.startsWith(canadaCountryNameLocal, false)) {
                        val usaCountryNameLocal = Locale("", "US").getDisplayCountry(if(!isLocaleSupported()) Locale.ENGLISH else Locale.getDefault())
                        if (!localCountryName.startsWith(usaCountryNameLocal, false)) {
                            val englishCountryName = locale.getDisplayCountry(Locale.ENGLISH)
                            countries[englishCountryName] = localCountryName
                        }
                    }
                }
            }
            countries = sortCountryMap(countries)
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
        return countries
    }

    /**
     * Scans the entries for the first value exactly equal to countryNameLocal and returns its
     * English key. It returns an empty string when nothing matches.
     */
    fun getCountryKeyByLocalName(countries: HashMap<String, String>, countryNameLocal: String): String {
        var key = ""
        try {
            for ((k, value) in countries.entries) {
                if (countryNameLocal == value) {
                    key = k
                    break
                }
            }
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
        return key
    }

    /**
     * Gives the same result as countries[countryNameEng] when the key is present, and an empty
     * string when it is not.
     */
    fun getLocalCountryName(countries: HashMap<String, String>, countryNameEng: String): String {
        var localCountryName = ""
        try {
            for ((key, value) in countries.entries) {
                if (countryNameEng == key) {
                    localCountryName = value
                    break
                }
            }
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
        return localCountryName
    }

    /**
     * Formats the current time in the device's default time zone as year-month-day
     * hour:minute:second, followed by an extra colon.
     */
    fun getLocalTimestamp(): String {
        val cal = Calendar.getInstance()
        val tz: TimeZone = TimeZone.getDefault()
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.timeInMillis))
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return formatter.format(Date(System.currentTimeMillis())) + ":"
    }

    /**
     * Formats in UTC after subtracting 60*60*1000 = 3,600,000 ms, i.e. one hour. At 12:00:00 UTC
     * the time part reads "11:00:00:".
     */
    fun getUtcTimestamp(): String {
        val cal = Calendar.getInstance()
        val tz: TimeZone = TimeZone.getDefault()
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.timeInMillis))
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(System.currentTimeMillis() - 60 * 60 * 1000)) + ":"
    }

    /**
     * Returns the index of the first entry that starts with findWord (case-sensitive). Because the
     * match is by prefix, "All" finds "All Tiles" at index 0. If nothing matches, or the array or
     * findWord is null, it returns -1; in the null case the !! exception is caught and logged
     * first.
     */
    fun indexOfItem(wordsword: Array<String>?, findWord: String?): Int {
        try {
            for (i in wordsword!!.indices) {
                val currentWord = wordsword[i]
                if (currentWord.startsWith(findWord!!, false)) {
                    return i
                }
            }
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
        return -1
    }

    /**
     * Returns true only when a context is given and the active network's state is CONNECTED or
     * CONNECTING. A null context, no active network, any other state or an exception gives false.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        try {
            context?.let {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netInfo = connectivityManager.activeNetworkInfo
                netInfo?.let {
                    when (netInfo.state) {
                        NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING -> {
                            return true
                        }
                        else -> {
                            return false
                        }
                    }
                } ?: run {
                    return false
                }
            } ?: run {
                return false
            }
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
        return false
    }

    /**
     * True when the default language equals (ignoring case) any entry of ZenrovelApp.getLanguages().
     */
    fun isLocaleSupported(): Boolean {
        var isSupported = false
        val defLocale: String = Locale.getDefault().language

        // Only the language part is compared, so a default locale such as en_GB matches a list
        // entry "en".
        val maxDimension = ZenrovelApp.getLanguages()
        for (locale in maxDimension) {
            if (locale.equals(defLocale, ignoreCase = true)) {
                isSupported = true
                break
            }
        }
        return isSupported
    }

    /**
     * Rotates about the origin. createBitmap sizes the output to the rotated bounds, so turning a
     * 100×50 image by 90 degrees yields a 50×100 image.
     */
    fun rotateBitmap(bmp: Bitmap, angle: Int): Bitmap {
        val width = bmp.width
        val height = bmp.height
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false)
    }

    /**
     * Clips the image to a rounded rectangle. A white rounded shape is drawn on a transparent
     * ARGB_8888 canvas, then SRC_IN keeps source pixels only where that shape is opaque. The
     * method returns null for a null input or when allocation runs out of memory.
     */
    fun getRoundedBitmap(bitmap: Bitmap?, pixels: Int): Bitmap? {
        try {
            if(bitmap != null) {
                val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)
                val paint = Paint()
                val rect = Rect(0, 0, bitmap.width, bitmap.height)
                val rectF = RectF(rect)
                // pixels is a percentage of the width, computed with integer division. Width 150
                // with pixels 5 gives 750 / 100 = 7 px of corner radius.
                val roundPd = (bitmap.width * pixels / 100)
                paint.isAntiAlias = true
                canvas.drawARGB(0, 0, 0, 0)
                paint.color = Color.WHITE
                canvas.drawRoundRect(rectF, roundPd.toFloat(), roundPd.toFloat(), paint)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(bitmap, rect, rect, paint)

                val resultDrawable = BitmapDrawable(output)
                return resultDrawable.bitmap
            }
        } catch (ex: OutOfMemoryError) {
            System.gc()
        }
        return null
    }

    fun getBitmap(): Bitmap?{
        return bitmap
    }

    fun setBitmap(bmap: Bitmap?){
        bitmap = bmap
    }

    /**
     * Writes the shared bitmap as z<photoID>.jpg in the app's internal files directory at JPEG
     * quality 100. It returns the file name even when writing failed, because the failure is only
     * logged. setBitmap must supply a fresh image before the next call.
     */
    fun saveBitmapToFile(context : Context, photoID: Int): String {
        val appContext = context.applicationContext
        val internalStorage = appContext.filesDir
        val imageFileName = "z${photoID}.jpg"
        val file = File(internalStorage, imageFileName)

        var fos: OutputStream? = null
        try {
            fos = FileOutputStream(file)
            // If the shared bitmap is null, the exception is caught and logged, and the file
            // opened above stays empty.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos!!.flush()
            file.setLastModified(System.currentTimeMillis())
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        } finally {
            try {
                fos?.close()
            } catch (ex: IOException) {
                AppLog.error(TAG, "Exception while closing stream ${ex.message}")
            }
            try {
                // The bitmap is recycled but still held, so getBitmap later returns an unusable
                // bitmap.
                if (bitmap != null && !bitmap!!.isRecycled) {
                    bitmap!!.recycle()
                }
            } catch (ex: Exception) {
                AppLog.error(TAG, "Exception while recycling image ${ex.message}")
            }
        }
        return imageFileName
    }

    /**
     * Builds the same z<photoID>.jpg name that saveBitmapToFile writes. It returns that name only
     * if the file exists, and an empty string otherwise.
     */
    fun getImageFileName(context : Context, photoID: Int): String {
        try {
            val appContext = context.filesDir
            val imageName = "z${photoID}.jpg"
            val file = File(appContext, imageName)
            if(file.exists()) {
                return imageName
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
        return ""
    }
}
