package com.zenvalin.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.zenvalin.barcode.camera.CameraSource;
import com.zenvalin.barcode.camera.CameraSourcePreview;
import com.zenvalin.barcode.camera.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Base screen for camera scanning. Subclasses build mCameraSource and handle taps; B is the type
 * of detected item.
 */
public abstract class AppCameraCaptureActivity<B> extends Activity implements DetectorListener<B>
{
    protected static final String TAG = "Barcode-reader";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // request code for the camera permission.
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    protected CameraSourcePreview mPreview;
    protected GraphicOverlay<DetectorGraphic<B>> mGraphicOverlay;

    // helper objects for detecting taps and pinches.
    protected ScaleGestureDetector scaleGestureDetector;
    protected GestureDetector gestureDetector;

    protected CameraSource mCameraSource;

    protected boolean autoFocus, autoEye;
    protected boolean useFlash;

    protected int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    protected ResultEvaluator<B> searchExampleResultEvaluator;

    protected DetectorWithImage<B> detectorWithImage;

    /**
     * The old source is released before a new one is built, so two sources never hold the camera
     * at the same time.
     */
    protected void recreateCamera()
    {
        if (mCameraSource != null)
        {
            mCameraSource.release();
            mCameraSource = null;
        }
        createCameraSource(autoFocus, useFlash);
        startCameraSource();
    }

    /**
     * This only flips the field. The new facing is used the next time the source is created.
     */
    protected void switchCameraFacing()
    {
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        else
        {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    protected void switchFlashMode()
    {
        useFlash = !useFlash;
    }


    protected void switchAutoEye()
    {
        autoEye = !autoEye;
    }

    protected String getFlashMode()
    {
        // Torch keeps the light on continuously. useFlash is also passed into createCameraSource.
        return useFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for configuration changes the activity handles itself, and rebuilds the
        // camera for them.
        recreateCamera();
    }

    protected abstract void createCameraSource(boolean autoFocus, boolean useFlash);

    /**
     * Return true when the tap was consumed. False falls back to the default handling.
     */
    protected abstract boolean onTap(float rawX, float rawY);




    /**
     * Handles camera permission request.
     */
    protected void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // With no rationale needed, the request is made at once. Otherwise it waits until the user
        // taps the top layout.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        View parentView = findViewById(com.zenvalin.barcodelib.R.id.topLayout);
        parentView.setOnClickListener(listener);
    }


    /**
     * Responds to scaling events for a gesture in progress.
     * Reported by pinch gestures.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pinch gestures.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false leaves the event unhandled, so the detector keeps measuring from the
            // start of the pinch. For example, fingers moving from 200 px to 300 px apart end with
            // a factor of 1.5.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by new pinch gestures as they are
         * detected.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing pinch gestures when the
         * gesture ends.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is applied only once, when the pinch ends, using the factor built up over the
            // whole gesture.
            mCameraSource.doZoom(detector.getScaleFactor());
        }
    }

    /**
     * Responds to a single-tap event by passing the raw tap position to onTap.
     */
    public class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The raw screen coordinates are passed, not coordinates relative to the view.
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Touch event handler.  Passes the event to the scale and tap gesture detectors; pinch/stretch
     * gestures zoom the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors run before the results are combined, so every event reaches
        // gestureDetector even when scaling consumed it.
        boolean scaleHandled = scaleGestureDetector.onTouchEvent(e);

        boolean gestureHandled = gestureDetector.onTouchEvent(e);

        return scaleHandled || gestureHandled || super.onTouchEvent(e);
    }






    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // mPreview stays null until a subclass assigns it.
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }


    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(Activity, String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestCameraPermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to someone else and are passed on unchanged.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An interrupted request gives an empty array, which is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // This only creates the source; it is started by a later startCameraSource call, such
            // as from onResume.
            createCameraSource(autoFocus, useFlash);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Without the permission the screen cannot scan, so dismissing the dialog closes
                // the activity.
                finish();
            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Barcode Wallet")
                .setMessage(com.zenvalin.barcodelib.R.string.no_camera_permission)
                .setPositiveButton(com.zenvalin.barcodelib.R.string.ok, listener).show();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The dialog is only shown. Execution continues and still tries to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }




        // This is null when no source has been created yet or an earlier start failed; the camera
        // then stays idle.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (Exception e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // The failed source is dropped so it is never restarted; only createCameraSource
                // can supply a new one.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }



}
