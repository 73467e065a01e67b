/*
 * Wraps a given view group in a FrameLayout. The wrapper reports vertical finger drags and its own
 * size changes to one optional listener, and intercepts nothing itself.
 */
package fr.torrolix.teads.webviewhelper.baseView

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

class ObservableWrapperView(context: Context, viewGroup: ViewGroup) : FrameLayout(context) {

    init {
        addView(viewGroup)
    }

    fun clean() {
        listener = null
    }

    private var listener: Listener? = null
    private var startNativeY: Float = 0f

    interface Listener {
        fun onActionMove(moveX: Int, moveY: Int)
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Each gesture stores its own starting point, so move distances are measured from
            // where the finger first went down.
            MotionEvent.ACTION_DOWN -> startNativeY = event.y
            MotionEvent.ACTION_MOVE -> {
                // The value is positive when the finger moves up. Going down at y 300 and moving
                // to y 250 gives 50. The start is cut to an Int first, so 300.7 counts as 300.
                val moveY = (startNativeY.toInt() - event.y).toInt()
                listener?.onActionMove(0, moveY)
            }
        }
        // The default result is returned, so touches keep reaching the wrapped views.
        return super.onInterceptTouchEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        listener?.onSizeChanged(w, h, oldw, oldh)
    }
}
