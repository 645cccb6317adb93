/*
 * Stacks the whole in-call screen in one full-size frame, from bottom to top: a centre-cropped
 * background image, a dimming layer, the remote video surface, the InCallInnerHolder with the
 * controls, a full-screen touch catcher, and a small rounded camera preview in the bottom-start
 * corner. Each layer comes from a companion factory and is added in init, where the addView order
 * sets both the drawing order and the touch order. Several layers start hidden, either GONE or at
 * alpha 0, and are revealed later by changing those properties.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class InCallView(context: Context) : FrameLayout(context), MainViewProtocol {

    companion object {
        // Transparent full-screen click catcher, hidden by default
        private fun createBackgroundButton(context: Context): View {
            // When made visible, this view sits above mainHolder and, because it is clickable,
            // takes every tap that would otherwise reach the controls; only the camera preview,
            // added later, stays above it.
            return View(context).apply {
                isClickable = true
                isFocusable = false
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                visibility = View.GONE
            }
        }

        private fun createVideoInTexture(context: Context): TextureView {
            return TextureView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                }

                // The texture is hidden by alpha instead of visibility, so it stays measured and
                // laid out at full size while invisible and can be shown by raising its alpha.
                alpha = 0f
            }
        }

        private fun createCameraPreviewTextureHolder(context: Context): CardView {
            return CardView(context).apply {
                // This converts 10 dp to pixels using the screen density; for example, a density
                // of 2.75 gives a corner radius of 27.5 px.
                radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f,
                    context.resources.displayMetrics
                )

                setPreventCornerOverlap(false)

                // The card is a 100 × 133 dp portrait box kept 7 dp from the bottom and start
                // edges; marginStart follows layout direction, so in right-to-left layouts the
                // card moves to the right edge.
                layoutParams = FrameLayout.LayoutParams(
                    100.dpToPx(),
                    133.dpToPx()
                ).apply {
                    gravity = Gravity.START or Gravity.BOTTOM
                    bottomMargin = 7.dpToPx()
                    marginStart = bottomMargin
                }

                // Like the video surface, the card stays laid out while transparent and is shown
                // by raising its alpha.
                alpha = 0f
            }
        }

        private fun createCameraPreviewTexture(context: Context): TextureView {
            return TextureView(context).apply {
                // The texture is the same 100 × 133 dp size as its card, so the preview fills the
                // card exactly.
                layoutParams = FrameLayout.LayoutParams(
                    100.dpToPx(),
                    133.dpToPx()
                )
            }
        }

        private fun createMainHolder(context: Context): InCallInnerHolder {
            return InCallInnerHolder(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        private fun createDarkLayerView(context: Context): View {
            return View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
                // This is a 40 % black layer over the background image, and it stays GONE until
                // shown.
                alpha = 0.4f
                visibility = View.GONE

                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        private fun createUserImageView(context: Context): ImageView {
            return ImageView(context).apply {

                adjustViewBounds = true

                // CENTER_CROP scales the image to cover the whole frame and crops whatever
                // overflows.
                scaleType = ImageView.ScaleType.CENTER_CROP

                setImageResource(Images.call_background)

                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            }
        }

        /**
         * This constant is used as this view's id; findViewById returns the first match, so no
         * other view in the same tree should reuse 12 or 13.
         */
        const val FRAME_HOLDER_ID = 12

        /**
         * This id is given to the end-call button in InCallInnerHolder.
         */
        const val FINISH_CALL_ID = 13
    }


    val userImageView: ImageView = InCallView.createUserImageView(context)

    val darkLayerView: View = InCallView.createDarkLayerView(context)

    val mainHolder: InCallInnerHolder = InCallView.createMainHolder(context)

    val videoInTexture: TextureView = InCallView.createVideoInTexture(context)

    val cameraPreviewTextureHolder: CardView = InCallView.createCameraPreviewTextureHolder(context)

    val cameraPreviewTexture: TextureView = InCallView.createCameraPreviewTexture(context)

    val backgroundButton: View = createBackgroundButton(context)

    init {

        id = FRAME_HOLDER_ID

        // Children draw in the order they are added, each over the previous one, so the background
        // image goes first.
        addView(userImageView)

        addView(darkLayerView)

        addView(videoInTexture)

        addView(mainHolder)

        addView(backgroundButton)

        cameraPreviewTextureHolder.addView(cameraPreviewTexture)

        addView(cameraPreviewTextureHolder)
    }

}
