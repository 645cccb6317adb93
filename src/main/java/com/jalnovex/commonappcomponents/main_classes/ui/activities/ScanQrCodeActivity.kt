/*
 * Shows a full-screen camera preview, scans it for QR and Data Matrix codes, and returns the first
 * decoded value to the caller as a RESULT_OK extra before finishing. Nothing is built until video
 * permission is confirmed, either at once in onCreate or later through onVideoPermissionGranted.
 * setup builds the detector and its processor, wraps them in a camera source bound to the surface
 * view, and starts the camera when the surface appears or at once if it already exists. onDestroy
 * releases whatever setup created.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.jalnovex.commonappcomponents.main_classes.constants.C

class ScanQrCodeActivity : BaseActivity() {

    /**
     * Both stay null until setup runs, which is why onDestroy uses safe calls.
     */
    private var cameraSource: CameraSource? = null
    private var detector: BarcodeDetector? = null

    /**
     * Built in code rather than from a layout; it is the whole content view and its holder
     * receives the camera preview.
     */
    private lateinit var surfaceView: SurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        surfaceView = SurfaceView(this)
        surfaceView.layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        setContentView(surfaceView)

        // Without the permission nothing is created here, and setup waits for
        // onVideoPermissionGranted(true).
        if (checkVideoPermission()) {
            setup()
        }
    }

    private fun setup() {
        detector = BarcodeDetector.Builder(C.appContext!!)
            .setBarcodeFormats(Barcode.QR_CODE or Barcode.DATA_MATRIX)
            .build()

        // Runs for each processed frame; only the first item of a non-empty result is used, and an
        // item whose displayValue is null produces no result.
        detector!!.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}

            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val barcodes = detections?.detectedItems
                if (barcodes != null && barcodes.size() > 0) {
                    // Setting the result and finishing are posted through C.appHandler instead of
                    // being done inside the detector callback.
                    C.appHandler!!.post {
                        barcodes?.valueAt(0)?.displayValue?.let {
                            val data = Intent()
                            data.putExtra(SCANNED_CODE_KEY, it)
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    }
                }
            }
        })

        cameraSource = CameraSource.Builder(this, detector)
            .setRequestedPreviewSize(1024, 768)
            .setRequestedFps(25.0f)
            .setAutoFocusEnabled(true)
            .build()

        surfaceView.holder.addCallback(object : SurfaceHolder.Callback2 {
            override fun surfaceRedrawNeeded(holder: SurfaceHolder) {}

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            // The camera is only stopped here, so a later surfaceCreated can start it again;
            // release happens in onDestroy.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource!!.stop()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // CameraSource.start needs the CAMERA permission, so it is checked again each time
                // a surface is created.
                if (ContextCompat.checkSelfPermission(
                        this@ScanQrCodeActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    cameraSource!!.start(holder)
                } else {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 123)
                }
            }
        })

        // If the surface already exists when the callback is added, for example when setup runs
        // later from onVideoPermissionGranted, surfaceCreated will not fire again, so this posted
        // check starts the camera on the existing surface.
        C.appHandler!!.post {
            if (surfaceView.holder.surface.isValid) {
                cameraSource!!.start(surfaceView.holder)
            }
        }
    }

    /**
     * Each call is skipped when setup never ran; the detector is released before the camera is
     * stopped and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        detector?.release()
        cameraSource?.stop()
        cameraSource?.release()
    }

    override fun onVideoPermissionGranted(granted: Boolean) {
        if (granted) {
            setup()
        }
    }

    companion object {
        /**
         * Callers read the scanned text from the result Intent under this key.
         */
        const val SCANNED_CODE_KEY = "scanned_code"
    }

}
