/*
 * Opens an android.hardware.Camera with the settings gathered by the Builder, shows its preview on
 * a surface and passes NV21 preview frames to the detector on one worker thread. start, stop,
 * doZoom and setFlashMode are synchronized on the instance and share the camera field. start does
 * nothing while a camera is open, and stop sets camera back to null so start can open one again.
 * The busy flag lets at most one frame wait for or run in the worker. release stops the camera and
 * then ends the executor and the detector.
 */
package com.zenvalin.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the camera preview and hands each preview frame to the detector on a worker thread. Frames
 * that arrive while the detector is still busy are dropped.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    private final Detector<?> detector;
    /**
     * A single worker thread, so receiveFrame runs for one frame at a time and in arrival order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by process when a frame is handed to the worker and cleared in the worker's finally
     * block, so a frame whose detection throws still frees it.
     */
    private final AtomicBoolean busy = new AtomicBoolean();

    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Defaults used when the builder sets nothing; start picks the supported size nearest to
     * these.
     */
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * Both modes default to null, which isSupported rejects, so the camera keeps its own mode.
     */
    private String focusMode;
    private String flashMode;

    private Camera camera;
    /**
     * Stays set after stop; getPreviewSize returns null only before the first start.
     */
    private Camera.Size previewSize;

    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            // The builder writes straight into the source it returns, so every build call on one
            // builder gives the same instance.
            cameraSource = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * A null or unsupported mode leaves the camera's default.
         */
        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Opens the camera of the requested facing, applies size, fps, focus and flash, and starts the
     * preview on the given surface.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        // findCameraId throws IOException when no camera has the facing; camera then stays null
        // and a later start tries again.
        camera = Camera.open(findCameraId());
        Camera.Parameters parameters = camera.getParameters();
        // Null when the list is empty or missing, and then the camera's default size stays.
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // Must match the NV21 format that process gives each Frame, or the detector would read the
        // bytes wrongly.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (isSupported(focusMode, parameters.getSupportedFocusModes())) {
            parameters.setFocusMode(focusMode);
        }
        if (isSupported(flashMode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        // Read back from the camera rather than taken from size, so width and height describe the
        // frames the camera delivers.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Called on every preview frame; process drops it while the worker is still busy.
                process(data, previewSize.width, previewSize.height);
            }
        });
        camera.startPreview();
    }

    /**
     * The preview is stopped and the callback removed before release, so no frame arrives for a
     * released camera.
     */
    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops the camera and releases the detector; the source cannot be started again.
     */
    public void release() {
        stop();
        // process checks isShutdown, so frames still arriving are dropped instead of being handed
        // to a closed executor.
        executor.shutdown();
        detector.release();
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * A factor above 1 zooms in, below 1 out, in steps of the camera's zoom range.
     */
    public synchronized void doZoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int maxZoom = parameters.getMaxZoom();
        // Scale minus 1 is taken as a share of the whole zoom range. Example: maxZoom 60, zoom 10,
        // scale 1.5 gives 10 + 30 = 40; scale 0.5 gives 10 − 30 = −20, clamped to 0.
        int zoom = Math.round(parameters.getZoom() + (scale - 1) * maxZoom);
        parameters.setZoom(Math.max(0, Math.min(maxZoom, zoom)));
        camera.setParameters(parameters);
    }

    public synchronized void setFlashMode(String mode) {
        // Stored even without an open camera, so the next start applies it.
        flashMode = mode;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (isSupported(mode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void process(final byte[] data, final int width, final int height) {
        // compareAndSet claims the flag in one atomic step; if a frame already holds it, this
        // frame is dropped.
        if (executor.isShutdown() || !busy.compareAndSet(false, true)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // ByteBuffer.wrap does not copy, so the Frame reads the camera's own byte
                    // array.
                    detector.receiveFrame(new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build());
                } catch (RuntimeException e) {
                    // Catching here keeps the worker usable for later frames after one fails.
                    Log.e(TAG, "Frame detection failed", e);
                } finally {
                    busy.set(false);
                }
            }
        });
    }

    /**
     * Returns the first camera id, in the camera's numbering, whose facing matches.
     */
    private int findCameraId() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        throw new IOException("No camera with facing " + facing);
    }

    /**
     * The supported size nearest to the requested one.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // Distance is the sum of width and height gaps. Example for 1024x768: 1280x720 scores
            // 256 + 48 = 304, 800x600 scores 224 + 168 = 392, so 1280x720 wins; on a tie the
            // earlier size stays because the test is strict.
            int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The supported range nearest to the requested fps; ranges are in frames per 1000 seconds.
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        // Example: 30 fps becomes 30000; range [15000, 30000] scores 15000 and [30000, 30000]
        // scores 0, so the fixed 30 fps range is chosen.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            int[] range = ranges.get(i);
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean isSupported(String mode, List<String> modes) {
        // A null mode or a camera that reports no list both count as unsupported.
        return mode != null && modes != null && modes.contains(mode);
    }
}
