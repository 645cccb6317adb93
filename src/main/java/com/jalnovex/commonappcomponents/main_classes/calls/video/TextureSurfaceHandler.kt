/*
 * Wraps a TextureView's SurfaceTexture in a Surface, hands it to the caller, and keeps a
 * horizontal scale and mirror transform on the view. Both the available and size-changed events
 * build a new Surface, store the new size, reapply the matrix, pass the Surface on and then
 * release the old one. Destruction calls the caller's callback first and then releases the
 * Surface. toggleMirror and applyMatrix use the width and height stored by the last size event.
 */
package com.jalnovex.commonappcomponents.main_classes.calls.video

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

class TextureSurfaceHandler(private val textureView: TextureView,
                            private val surfaceAvailable: (Surface) -> Unit,
                            private val surfaceDestroyed: () -> Unit,
                            var enlargeHorizontally: ShrinkOrEnlargeMode = ShrinkOrEnlargeMode.NONE,
                            private var mirror: Boolean = false
) : TextureView.SurfaceTextureListener {

    enum class ShrinkOrEnlargeMode {
        NONE, SHRINK, ENLARGE
    }

    var surface: Surface? = null

    private var width: Int = 0
    private var height: Int = 0

    /**
     * Reapplies at once with the last stored size; before any surface event, width and height are
     * 0, so the pivot is (0, 0).
     */
    fun toggleMirror() {
        mirror = !mirror
        applyMatrix()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        handleSurfaceSizes(surface, width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        handleSurfaceSizes(surface, width, height)
    }

    private fun handleSurfaceSizes(surface: SurfaceTexture, width: Int, height: Int) {
        val previous = this.surface
        this.surface = Surface(surface)
        this.width = width
        this.height = height

        applyMatrix()

        // The callback gets the new Surface before the old one is released.
        surfaceAvailable(this.surface!!)
        previous?.release()
    }

    private fun applyMatrix() {
        val matrix = Matrix()
        // The horizontal factor is the mode scale, negated when mirrored; for example, ENLARGE
        // with mirror gives -1.8, which flips and stretches the image.
        val horizontal = when (enlargeHorizontally) {
            ShrinkOrEnlargeMode.SHRINK -> 0.5f
            ShrinkOrEnlargeMode.ENLARGE -> 1.8f
            else -> 1f
        } * if (mirror) -1 else 1
        // The pivot is the view's centre, found by integer division; for example, a width of 1081
        // gives a pivot x of 540.
        matrix.postScale(horizontal, 1f, (width / 2).toFloat(), (height / 2).toFloat())
        textureView.setTransform(matrix)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceDestroyed()
        this.surface?.release()
        this.surface = null

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
