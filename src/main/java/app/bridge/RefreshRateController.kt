/*
 * Picks the highest refresh rate the display offers at its current resolution and asks the window
 * and every attached Flutter rendering view to use it. start() registers a display listener and a
 * global-layout listener, and each of their events schedules one coalesced refresh on the decor
 * view; stop() removes them and restores what was changed. applyBestRefreshRate stores the chosen
 * preference, and onGlobalLayout reuses it so views that appear after a layout pass get the same
 * rate. Two maps carry per-view state from pass to pass: the callback kept for each surface view,
 * and the frame rate each view had before it was first changed.
 */
package app.bridge

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import io.flutter.embedding.android.FlutterImageView
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterTextureView
import io.flutter.embedding.android.FlutterView
import app.MainActivity

class RefreshRateController(val activity: MainActivity) :
    DisplayManager.DisplayListener,
    ViewTreeObserver.OnGlobalLayoutListener {
    val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    val handler = Handler(Looper.getMainLooper())
    /**
     * One callback per surface view, reused on every pass; an entry is dropped, its callback is
     * removed from the holder and the view gets 0f once the walk no longer reaches that view.
     */
    val frameRateCallbacks =
        linkedMapOf<SurfaceView, SurfaceFrameRateCallback>()
    /**
     * Holds each view's requestedFrameRate as it was before the first change, so later passes,
     * which overwrite the rate, cannot replace the value that will be restored.
     */
    val originalFrameRates = linkedMapOf<View, Float>()
    /**
     * A single instance, so removeCallbacks in scheduleRefresh and stop can cancel a refresh that
     * is still pending.
     */
    val refreshRunnable = Runnable { applyBestRefreshRate() }
    /**
     * Null before the first successful pass and after stop, and onGlobalLayout then does nothing.
     */
    var refreshPreference: RefreshPreference? = null
    var active = false
    val decorView: View get() = activity.window.decorView

    fun applyBestRefreshRate() {
        val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display
        } else {
            activity.windowManager.defaultDisplay
        }
        // Without a display nothing changes, and any earlier preference stays in place.
        if (display == null) {
            return
        }
        val mode = display.mode
        // Example: the current mode is 1080x2400 at 60 Hz, and the display offers 60, 90 and 120
        // at 1080x2400 plus 144 at another size. Only modes of the same size count, so 120 wins.
        // If two same-size modes both ran at 120, the one with the current modeId would win,
        // because true sorts above false. Modes with a rate of 0 or less are dropped.
        val current = DisplayMode(mode.modeId, mode.physicalWidth, mode.physicalHeight, mode.refreshRate)
        // highest refresh rate, the current mode winning ties
        val best = display.supportedModes
            .map { DisplayMode(it.modeId, it.physicalWidth, it.physicalHeight, it.refreshRate) }
            .asSequence()
            .filter { it.width == current.width && it.height == current.height }
            .filter { it.refreshRate > 0f }
            .maxWithOrNull(compareBy<DisplayMode>({ it.refreshRate }, { it.modeId == current.modeId }))
        // from API 34 on only the rate is requested, not a fixed mode
        val preference = best?.let {
            RefreshPreference(
                it.refreshRate,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) 0 else it.modeId
            )
        }
        // If no mode matches, nothing is written and the stored preference is kept.
        if (preference != null) {
            refreshPreference = preference
            with(activity) {
                val rate = preference.rate
                val attrs = window.attributes
                // The attributes are reassigned only when a value differs, so repeated passes with
                // the same result push no new layout params.
                if (attrs.preferredDisplayModeId != preference.modeId ||
                    attrs.preferredRefreshRate != rate
                ) {
                    attrs.preferredDisplayModeId = preference.modeId
                    attrs.preferredRefreshRate = rate
                    window.attributes = attrs
                }
            }
            // Views are updated on every pass, even when the window attributes were left
            // unchanged.
            applyFrameRate(preference.rate)
        }
    }

    /**
     * Views found by the walk are updated. Surface views no longer found lose their callback and
     * get frame rate 0f. Views no longer found get their original frame rate back.
     */
    fun applyFrameRate(rate: Float) {
        // These sets collect what this walk reached; map entries not in them count as gone.
        val surfaceViews = HashSet<View>()
        val applied = HashSet<View>()
        applyToViews(applied, this, rate, surfaceViews, decorView)
        // filterNot copies the keys into a list first, so removing entries inside forEach does not
        // change what is being iterated.
        frameRateCallbacks.keys
            .filterNot { it in surfaceViews }
            .forEach { surfaceView ->
                frameRateCallbacks.remove(surfaceView)?.let { callback ->
                    surfaceView.holder.removeCallback(callback)
                    callback.applyFrameRate(0f)
                }
            }
        originalFrameRates.keys
            .filterNot { it in applied }
            .forEach { view ->
                val original = originalFrameRates.remove(view)!!
                // Entries are only added on API 36 and up, so this branch holds whenever an entry
                // exists.
                if (Build.VERSION.SDK_INT >= 36) {
                    view.requestedFrameRate = original
                }
            }
    }

    /**
     * Removing before posting collapses a burst of display and layout events into one
     * applyBestRefreshRate when the decor view's queue runs.
     */
    fun scheduleRefresh() {
        if (!active) {
            return
        }
        decorView.removeCallbacks(refreshRunnable)
        decorView.post(refreshRunnable)
    }

    fun start() {
        if (active) {
            return
        }
        // Undone by stop(): the display listener, the layout listener and the first refresh.
        active = true
        // Display events are delivered on the main looper, the same thread that runs the posted
        // refresh.
        displayManager.registerDisplayListener(this, handler)
        decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
        scheduleRefresh()
    }

    fun stop() {
        if (!active) {
            return
        }
        active = false
        decorView.removeCallbacks(refreshRunnable)
        displayManager.unregisterDisplayListener(this)
        // Removing a listener from an observer that is no longer alive throws, so the call is
        // guarded.
        if (decorView.viewTreeObserver.isAlive) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
        // Each tracked surface loses its callback and gets 0f, the same as views that drop out in
        // applyFrameRate.
        frameRateCallbacks.values.forEach { callback ->
            callback.surfaceView.holder.removeCallback(callback)
            callback.applyFrameRate(0f)
        }
        frameRateCallbacks.clear()
        if (Build.VERSION.SDK_INT >= 36) {
            originalFrameRates.forEach { (view, frameRate) -> view.requestedFrameRate = frameRate }
        }
        originalFrameRates.clear()
        refreshPreference = null
    }

    override fun onDisplayAdded(displayId: Int) {
        scheduleRefresh()
    }

    /**
     * Only a change to the display this activity is on triggers a refresh, while any added or
     * removed display always does.
     */
    override fun onDisplayChanged(displayId: Int) {
        val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display
        } else {
            activity.windowManager.defaultDisplay
        }
        if (display != null && display.displayId == displayId) {
            scheduleRefresh()
        }
    }

    override fun onDisplayRemoved(displayId: Int) {
        scheduleRefresh()
    }

    /**
     * Reapplies the stored rate to the view tree without reading display modes again; it needs an
     * earlier successful pass and an active controller.
     */
    override fun onGlobalLayout() {
        refreshPreference?.takeIf { active }?.let { preference ->
            applyFrameRate(preference.rate)
        }
    }

    companion object {
        // apply to view's frame rate.
        fun applyToViews(
            applied: HashSet<View>, controller: RefreshRateController,
            rate: Float, surfaceViews: HashSet<View>, view: View
        ) {
            // Views of the four Flutter types count only while attached; a detached one is not
            // added to applied, so its original rate is restored at the end of the pass.
            val originalFrameRates = controller.originalFrameRates
            if ((view is FlutterView || view is FlutterSurfaceView || view is FlutterTextureView ||
                view is FlutterImageView
                ) && view.isAttachedToWindow
            ) {
                applied += view
                if (Build.VERSION.SDK_INT >= 36) {
                    // The lambda reads requestedFrameRate only the first time the view is seen,
                    // before the assignment below changes it.
                    originalFrameRates.getOrPut(view) { view.requestedFrameRate }
                    if (view.requestedFrameRate != rate) {
                        view.requestedFrameRate = rate
                    }
                }
                // Only SurfaceView instances get a callback, created once and then given the rate
                // on each pass.
                if (view is SurfaceView) {
                    surfaceViews += view
                    controller.frameRateCallbacks
                        .getOrPut(view) { SurfaceFrameRateCallback(view) }
                        .applyFrameRate(rate)
                }
            }
            // Children are walked whether or not the group itself matched, so nested Flutter views
            // are found.
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    applyToViews(applied, controller, rate, surfaceViews, view.getChildAt(index))
                }
            }
        }
    }
}
