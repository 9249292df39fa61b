package com.zenrovel.mosaic.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import app.listeners.ApiCallback
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.fragments.NavigationDrawerFragment
import com.zenrovel.mosaic.models.ApprArtistModel
import kotlin.math.hypot
import kotlin.math.max

/** The main screen: the toolbar, the navigation drawer and the container of every screen. */
class MainActivity : BaseActivity(), NavigationDrawerFragment.NavigationDrawerCallbacks, ApiCallback {
    private var drawerFragment: NavigationDrawerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.tb_tool_bar)
        setSupportActionBar(toolbar)
        drawerFragment = supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment?
        drawerFragment?.setupDrawer(R.id.navigation_drawer, findViewById<DrawerLayout>(R.id.drawer_layout))
    }

    private fun showScreen(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onDrawerItemSelected(v: View?, position: Int) {
    }

    override fun onUserProfileSelected(model: ApprArtistModel) {
    }

    override fun onFragmentResumed() {
    }

    override fun onConfirm() {
    }

    override fun onAction(action: Int) {
    }

    /**
     * The corners of the tile in the picture as x1..x4, y1..y4. No corner-finding library is
     * served here: this stand-in gives the picture's own corners, which the user then drags.
     */
    fun getPoints(bitmap: Bitmap): FloatArray? {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        return floatArrayOf(0f, w, 0f, w, 0f, 0f, h, h)
    }

    /** Straightens the quadrilateral top-left, top-right, bottom-left, bottom-right into a rectangle. */
    fun getScannedBitmap(bitmap: Bitmap, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float): Bitmap {
        val width = max(hypot(x2 - x1, y2 - y1), hypot(x4 - x3, y4 - y3)).toInt().coerceAtLeast(1)
        val height = max(hypot(x3 - x1, y3 - y1), hypot(x4 - x2, y4 - y2)).toInt().coerceAtLeast(1)
        val matrix = Matrix()
        matrix.setPolyToPoly(floatArrayOf(x1, y1, x2, y2, x3, y3, x4, y4), 0,
            floatArrayOf(0f, 0f, width.toFloat(), 0f, 0f, height.toFloat(), width.toFloat(), height.toFloat()), 0, 4)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    fun resetToHome() {
        onDrawerItemSelected(null, 0)
    }
}
