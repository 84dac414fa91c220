/*
 * Runs a live camera preview that decodes barcodes. When a barcode is tapped or reported through
 * onItemDetected, it saves the most recent frame bitmap and opens a follow-up screen. onCreate
 * reads the launch flags and finds the preview and overlay views, then builds the camera source
 * only if camera permission is already granted. createCameraSource chains a barcode detector, a
 * DetectorWithImage wrapper, a result evaluator and a tracker factory that feeds the overlay. The
 * toggle buttons change facing, flash and auto-eye, and rebuild the source whenever a change
 * cannot be applied to the running one.
 */
package com.zenvalin.barcode.reader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.zenvalin.barcode.AppCameraCaptureActivity;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.DetectSettings;
import com.zenvalin.barcode.DetectorGraphic;
import com.zenvalin.barcode.DetectorWithImage;
import com.zenvalin.barcode.PermissionRequestAcronyms;
import com.zenvalin.barcode.TrackerFactory;
import com.zenvalin.barcode.book.BarcodeBookActivity;
import com.zenvalin.barcode.camera.CameraSource;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Activity that detects barcodes with the camera and draws overlay graphics for them.
 */
public final class BarcodeCameraCaptureActivity extends AppCameraCaptureActivity<Barcode> {

    private static final String TAG = "Barcode-reader";

    /**
     * Builds the whole pipeline and stores it in detectorWithImage, searchExampleResultEvaluator
     * and mCameraSource. It reads mGraphicOverlay, so the overlay view must be found before this
     * runs, which onCreate does.
     */
    @Override
    protected void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        detectorWithImage = new DetectorWithImage<Barcode>(barcodeDetector);
        // With a null example item the evaluator highlights every non-null barcode, and its stop
        // flag mirrors autoEye. With auto-eye on, the first highlighted detection ends the search.
        searchExampleResultEvaluator = new BarcodeSearchExampleResultEvaluator(new DetectSettings<Barcode>()
                .setStopOnFirstMatch(autoEye)
                .setExampleItem(null)
        );
        TrackerFactory trackerFactory = new TrackerFactory(mGraphicOverlay, this, searchExampleResultEvaluator);
        // MultiProcessor asks the factory for a separate tracker for each barcode it follows
        // across frames, so every tracker shares the same overlay and evaluator.
        detectorWithImage.setProcessor(new MultiProcessor.Builder(trackerFactory).build());

        // The detector reports itself not operational while its dependencies are unavailable. The
        // camera source is still built below either way.
        if (!detectorWithImage.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver, registerReceiver only returns the current sticky broadcast
            // matching the filter, or null. A non-null result therefore means the low-storage
            // broadcast is in effect.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        // Creates the camera.
        mCameraSource = new CameraSource.Builder(getApplicationContext(), detectorWithImage)
                .setFacing(cameraFacing)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF)
                .build();
    }

    /**
     * The content view must be set and both views found before createCameraSource can run, because
     * the pipeline hands mGraphicOverlay to the tracker factory.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.reader_barcode_capture);

        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.graphicOverlay);

        // read parameters from the intent used to launch the activity.
        autoFocus = getIntent().getBooleanExtra(PermissionRequestAcronyms.AutoFocus, true);
        // Missing extras fall back to flash off, while auto-focus and auto-eye both default to on.
        useFlash = getIntent().getBooleanExtra(PermissionRequestAcronyms.UseFlash, false);
        autoEye = getIntent().getBooleanExtra(PermissionRequestAcronyms.AutoEye, true);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission nothing is built here. That is why the flash handler below checks
        // mCameraSource for null before using it.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }

        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        View switchCameraBtn = findViewById(R.id.switchCamera);
        // Facing is switched before the rebuild so that recreateCamera reads the new cameraFacing
        // value.
        switchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCameraFacing();
                recreateCamera();
            }
        });

        ((ToggleButton) findViewById(R.id.switchFlash)).setChecked(useFlash);
        findViewById(R.id.switchFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFlashMode();
                // A running source takes the new flash mode in place. Without one, the rebuild
                // picks the flag up through createCameraSource.
                if (mCameraSource != null) {
                    mCameraSource.setFlashMode(getFlashMode());
                } else {
                    recreateCamera();
                }
            }
        });

        ((ToggleButton) findViewById(R.id.switchAutoEye)).setChecked(autoEye);
        findViewById(R.id.switchAutoEye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchAutoEye();
                // The evaluator takes auto-eye when the source is built, so the source is rebuilt.
                recreateCamera();
            }
        });
    }

    /***
     * User touch event to capture frame when a barcode is detected
     */
    @Override
    protected boolean onTap(float rawX, float rawY) {
        // Find barcode which contains the tap coordinates, otherwise the nearest one
        Barcode matchingBarcode = null;
        // Starts at the largest float so the first barcode that misses the tap still becomes the
        // nearest candidate.
        float minDistance = Float.MAX_VALUE;

        int[] location = new int[2];
        mGraphicOverlay.getLocationOnScreen(location);

        // Converts screen pixels into detector coordinates. For example, an overlay at screen x 0
        // with width scale 2 turns a raw x of 300 into 150.
        float x = (rawX - location[0]) / mGraphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / mGraphicOverlay.getHeightScaleFactor();

        for (DetectorGraphic<Barcode> graphic : mGraphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getDetectedItem();
            // A box that contains the tap wins at once and ends the loop, even if an earlier box
            // had a closer centre.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                matchingBarcode = barcode;
                break;
            } else {
                float dx = x - barcode.getBoundingBox().centerX();
                float dy = y - barcode.getBoundingBox().centerY();
                // Squared distance keeps the same ordering as true distance without a square root.
                // For a tap at (160,100), centres at (100,100) and (200,100) give 3600 and 1600,
                // so the second wins.
                float distance = (dx * dx) + (dy * dy); // actually squared distance
                if (distance < minDistance) {
                    matchingBarcode = barcode;
                    minDistance = distance;
                }
            }
        }

        // Stays null only when the overlay has no graphics, in which case the tap is not consumed.
        if (matchingBarcode != null) {
            gotoBarcodeViewActivity(matchingBarcode);
            return true;
        }
        return false;
    }

    /**
     * The static WALLET_MODE flag picks the target screen and how the frame is saved: under a
     * generated name for the book screen, or through the single-argument save for the view screen.
     */
    private void gotoBarcodeViewActivity(Barcode barcode) {
        if (BarcodeTestConfig.WALLET_MODE) {
            Intent intent = new Intent(this, BarcodeBookActivity.class);
            // Saves the bitmap held by the detector wrapper, which is the frame it last processed,
            // before leaving the camera.
            if (detectorWithImage != null) {
                new BarcodeUtil(this).saveBitmap(detectorWithImage.bitmap, BarcodeUtil.createNextImageName());
            }
            Bundle dataBundle = new Bundle();

            intent.putExtras(dataBundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BarcodeViewActivity.class);
            if (detectorWithImage != null) {
                new BarcodeUtil(this).saveBitmap(detectorWithImage.bitmap);
            }
            Bundle dataBundle = new Bundle();

            intent.putExtras(dataBundle);
            startActivity(intent);
        }
    }

    /**
     * A detection reported through this callback takes the same save-and-navigate path as a tap.
     */
    @Override
    public void onItemDetected(Barcode barcode) {
        gotoBarcodeViewActivity(barcode);
    }

}
