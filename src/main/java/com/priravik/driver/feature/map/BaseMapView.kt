package com.priravik.driver.feature.map

import mapcore.CartoColors
import mapcore.MapInitial
import mapcore.MapMoved

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowInsets

import com.carto.ui.MapEventListener
import com.carto.ui.MapView
import com.carto.utils.BitmapUtils

import javax.microedition.khronos.opengles.GL10

import screen.ScreenInfo

class BaseMapView(
    context: Context,
    attrs: AttributeSet?,
) : MapView(context, attrs) {
    sealed interface InteractionState {
        object Touching : InteractionState
        object Idle : InteractionState
    }

    private val hasGestureNavigation: Boolean = isGestureNavigationEnabled(context)
    private val interactionStateMutable = MutableLiveData<InteractionState>(InteractionState.Idle)
    val interactionState: LiveData<InteractionState> = interactionStateMutable
    private var backgroundCleared = false

    // Last map event reported by the listener, with the time it was received
    @Volatile
    internal var lastMapState: Pair<Long, Any> = System.currentTimeMillis() to MapInitial
    private val mainHandler = Handler(Looper.getMainLooper())

    // Gesture navigation is reported by the system as navigation bar interaction mode 2
    private fun isGestureNavigationEnabled(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var res: Resources? = null
            var resId: Int? = null

            if (context != null) {
                res = context.getResources()
                if (res != null) {
                    resId =
                        res!!.getIdentifier("config_navBarInteractionMode", "integer", "android")
                }
            }
            // getIdentifier returns 0 when the resource is absent, which counts as no gesture
            // navigation.
            return resId != null
                    && resId!! > 0
                    && res!!.getInteger(resId!!) == 2
        }
        return false
    }

    init {
        setBackgroundColor(theme.ThemeColors.getColor(context, design.ThemeAttrs.viewBackground))
        options.setClearColor(CartoColors.toCartoColor(theme.ThemeColors.getColor(context, design.ThemeAttrs.mapBackground)))
        options.setBackgroundBitmap(
            BitmapUtils
                .createBitmapFromAndroidBitmap(backgroundImage)
        )
    }

    private fun clearBackground() {
        setBackgroundResource(0)
    }

    /**
     * Allocates a new 128x128 bitmap filled with the map background colour on every access.
     */
    private val backgroundImage: Bitmap
        get() {
            val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(
                theme.ThemeColors.getColor(context, design.ThemeAttrs.mapBackground),
            )
            return bitmap
        }

    /**
     * Only the first finger of a gesture is checked; moves and releases of a gesture already under
     * way always reach the map.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val event = ev ?: return super.dispatchTouchEvent(ev)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasGestureNavigation) {
            // Touches inside the system gesture areas are consumed so the map does not react to them
            if (event.action == MotionEvent.ACTION_DOWN ||
                event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_POINTER_DOWN
            ) {
                // If rootWindowInsets is null or the lookup throws, the failure is swallowed and
                // the touch goes to the map. The inline lambda's return true leaves
                // dispatchTouchEvent itself, consuming the event.
                runCatching {
                    val insets = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        rootWindowInsets.getInsets(WindowInsets.Type.systemGestures())
                    } else {
                        rootWindowInsets.systemGestureInsets
                    }
                    // Start swipe
                    if (event.rawX <= insets.left) return true

                    // End Swipe
                    val screenWidth = ScreenInfo.from(context).size?.width ?: 0
                    // With screen width 1080, raw x = 1050 and a right inset of 48, right is 30, so
                    // the touch is consumed. An unknown width gives 0, a negative result, and
                    // nothing is consumed.
                    val right = screenWidth - event.rawX.toInt()
                    if (right > 0 && right <= insets.right) return true
                }
            }

            return super.dispatchTouchEvent(event)
        }

        return super.dispatchTouchEvent(event)
    }

    /**
     * Drops pending idle checks so they never run after the view is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * onDrawFrame runs on the GL thread, so the view background is removed via post on the UI
     * thread. The flag limits this to one post, after the first frame.
     */
    override fun onDrawFrame(gl: GL10) {
        if (!backgroundCleared) {
            post { clearBackground() }
            backgroundCleared = true
        }

        super.onDrawFrame(gl)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val currentState = interactionStateMutable.value ?: InteractionState.Idle
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch cancels any pending idle check, so Idle is never reported
                // mid-gesture.
                mainHandler.removeCallbacksAndMessages(null)
                if (currentState == InteractionState.Idle) {
                    interactionStateMutable.postValue(InteractionState.Touching)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Polls every 200 ms. Any state but MapMoved (MapStable, MapInitial, MapIdle)
                // reports idle at once. MapMoved reports idle only after 200 ms with no newer map
                // event.
                if (currentState == InteractionState.Touching) {
                    // Wait until the map settles before reporting the idle state
                    mainHandler.postDelayed(object : Runnable {
                        override fun run() {
                            if (lastMapState.second != MapMoved) {
                                interactionStateMutable.postValue(InteractionState.Idle)
                            } else if ((System.currentTimeMillis() - lastMapState.first) >= 200) {
                                interactionStateMutable.postValue(InteractionState.Idle)
                            } else {
                                mainHandler.postDelayed(this, 200)
                            }
                        }
                    }, 200)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only a non-null listener is wrapped. With null, lastMapState stops updating, and a pending
     * idle check decides from the last recorded state.
     */
    override fun setMapEventListener(listener: MapEventListener?) {
        if (listener == null) {
            super.setMapEventListener(listener)
        } else {
            super.setMapEventListener(
                MapStateListener(
                    listener = listener,
                    view = this
                )
            )
        }
    }
}
