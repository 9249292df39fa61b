/*
 * Runs a step-by-step overlay that dims the window, leaves a framed hole around one view at a time
 * and puts a caption beside it. WalkthroughHelper is the entry point. The private
 * WalkthroughOverlay sits on the activity's decor view above all content and handles its own
 * drawing, taps and back key. The hole is recomputed on every global layout, so the frame follows
 * a view that moves. When it ends, the overlay removes itself before telling the
 * CommentActionListener.
 */
package app.walkthrough

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import app.listeners.CommentActionListener

/**
 * Runs a screen's walkthrough in three steps: initialize, prepare, then show the overlay that
 * highlights the screen's views one at a time.
 */
object WalkthroughHelper {

    /** Hides the soft keyboard, so it does not cover the views the walkthrough points at. */
    fun initialize(activity: Activity) {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /** Removes the overlay of an earlier walkthrough that is still showing. */
    fun prepare(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        // Walks the children from last to first, so removing one does not shift the indices still
        // to be visited.
        for (i in decor.childCount - 1 downTo 0) {
            if (decor.getChildAt(i) is WalkthroughOverlay) decor.removeViewAt(i)
        }
    }

    /**
     * Covers the window with an overlay that dims everything but views[i], framed, with texts[i]
     * beside it; a tap goes on to the next pair. After the last pair the overlay goes and
     * listener.onBackPressed() is called; the back key leaves early and calls
     * listener.refreshMainActivity(). The lists are copied, so the caller may reuse them. A null or
     * hidden view gets its text without a frame.
     */
    fun show(activity: Activity, views: List<View?>, texts: List<String?>, tag: String, listener: CommentActionListener) {
        // With nothing to show, the listener hears at once that the walkthrough finished, and no
        // overlay is added.
        if (views.isEmpty() && texts.isEmpty()) {
            listener.onBackPressed()
            return
        }
        // show does not remove an earlier overlay itself; without prepare first, two overlays
        // would stack.
        val overlay = WalkthroughOverlay(activity, ArrayList(views), ArrayList(texts), listener)
        overlay.tag = tag
        (activity.window.decorView as ViewGroup).addView(overlay,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Takes focus so that the overlay's dispatchKeyEvent receives the back key.
        overlay.requestFocus()
    }
}

private class WalkthroughOverlay(
    context: Context,
    private val views: List<View?>,
    private val texts: List<String?>,
    private val listener: CommentActionListener
) : FrameLayout(context), ViewTreeObserver.OnGlobalLayoutListener {
    private val density = resources.displayMetrics.density
    /**
     * Lists of different lengths still run max(size) steps: a step with no text shows an empty
     * caption, and a step with no view shows no frame. For example, 3 views and 2 texts give 3
     * steps, and the last has no caption.
     */
    private val steps = maxOf(views.size, texts.size)
    private var step = 0
    private val hole = Rect()
    private val dimPaint = Paint().apply { color = 0xB3000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * density
    }
    private val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER
        val padding = (16 * density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    init {
        setWillNotDraw(false)
        // Clickable, so taps land on the overlay and never reach the screen underneath.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        // Pre-increment: with 3 steps, the first two taps show steps 1 and 2, and the third makes
        // step 3 and ends the walkthrough.
        setOnClickListener { if (++step < steps) showStep() else end(false) }
        showStep()
    }

    private fun showStep() {
        textView.text = texts.getOrNull(step) ?: ""
        // Places the hole and caption now instead of waiting for the next layout pass. Before the
        // overlay is attached its height is 0, so the global-layout callback redoes this once the
        // overlay is laid out.
        onGlobalLayout()
        invalidate()
    }

    /** Frames the current view where it is now and puts the text on the side with more room. */
    override fun onGlobalLayout() {
        val target = views.getOrNull(step)
        val newHole = Rect()
        if (target != null && target.isShown && target.width > 0) {
            val targetAt = IntArray(2)
            val ownAt = IntArray(2)
            target.getLocationInWindow(targetAt)
            getLocationInWindow(ownAt)
            val margin = (6 * density).toInt()
            // Window coordinates minus the overlay's own give overlay coordinates, widened by the
            // margin. At density 2 (margin 12), a 200x80 view at (100, 400), with the overlay at
            // (0, 0), gives the hole (88, 388, 312, 492).
            newHole.set(targetAt[0] - ownAt[0] - margin, targetAt[1] - ownAt[1] - margin,
                targetAt[0] - ownAt[0] + target.width + margin, targetAt[1] - ownAt[1] + target.height + margin)
        }
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        when {
            newHole.isEmpty -> params.gravity = Gravity.CENTER_VERTICAL
            // When the hole is in the upper half, the caption goes below it (topMargin =
            // hole.bottom); otherwise it goes above, with bottomMargin = height - hole.top. With
            // height 1600, the hole above has its centre at 440, so the caption starts at 492.
            newHole.centerY() < height / 2 -> {
                params.gravity = Gravity.TOP
                params.topMargin = newHole.bottom
            }
            else -> {
                params.gravity = Gravity.BOTTOM
                params.bottomMargin = height - newHole.top
            }
        }
        val old = textView.layoutParams as LayoutParams
        // Setting layoutParams requests a new layout, which fires this callback again; applying
        // only on a change keeps that from looping.
        if (newHole != hole || old.gravity != params.gravity || old.topMargin != params.topMargin
            || old.bottomMargin != params.bottomMargin) {
            hole.set(newHole)
            textView.layoutParams = params
            invalidate()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (hole.isEmpty) {
            canvas.drawRect(0f, 0f, w, h, dimPaint)
        } else {
            // Four bands around the hole, so the hole itself stays undimmed.
            canvas.drawRect(0f, 0f, w, hole.top.toFloat(), dimPaint)
            canvas.drawRect(0f, hole.bottom.toFloat(), w, h, dimPaint)
            canvas.drawRect(0f, hole.top.toFloat(), hole.left.toFloat(), hole.bottom.toFloat(), dimPaint)
            canvas.drawRect(hole.right.toFloat(), hole.top.toFloat(), w, hole.bottom.toFloat(), dimPaint)
            canvas.drawRect(hole, framePaint)
        }
        // Children are drawn last, so the caption sits over the dim.
        super.dispatchDraw(canvas)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        // Both the down and the up of the back key are consumed, so the activity never sees them;
        // ending only on up makes it run once.
        if (event.action == KeyEvent.ACTION_UP) end(true)
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached. The removal in end detaches the overlay, so no callback
        // arrives after it ends.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetachedFromWindow()
    }

    /** The overlay goes first, so the listener may start the next walkthrough at once. */
    private fun end(backedOut: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
        if (backedOut) listener.refreshMainActivity() else listener.onBackPressed()
    }
}
