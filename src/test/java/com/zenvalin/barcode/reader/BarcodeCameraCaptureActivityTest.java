/*
 * Robolectric tests of the camera capture screen, using Robolectric's camera shadow extended to
 * remember the Camera the app opened last. Before each test, back and front cameras are registered
 * and wallet mode is turned off. start grants camera permission if asked, builds the screen with
 * the menu's extras and fires the preview surface callbacks so the camera opens. showQrCode then
 * feeds that camera one NV21 preview frame holding a QR code, and tests check what is outlined,
 * what is saved in the external cache folder and what is started. Touch helpers build raw
 * MotionEvents for taps and a two-finger pinch.
 */
package com.zenvalin.barcode.reader;

import static com.zenvalin.barcode.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.DetectorGraphic;
import com.zenvalin.barcode.TestSupport;
import com.zenvalin.barcode.book.BarcodeBookActivity;
import com.zenvalin.barcode.camera.GraphicOverlay;
import com.zenvalin.barcodelib.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeCameraCaptureActivityTest.OpenedCamera.class)
public class BarcodeCameraCaptureActivityTest {

    @Rule
    public final TestRule workers = TestSupport.joinWorkers();

    /** Robolectric's camera, remembering the last one the app opened. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static because Camera.open is static; reset before each test so a test that opens no
         * camera sees null.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to ShadowCamera so the camera behaves as usual and is only remembered.
            last = ShadowCamera.open(id);
            return last;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BarcodeCameraCaptureActivity activity;

    @Before
    public void backAndFrontCameras() {
        OpenedCamera.last = null;
        BarcodeTestConfig.WALLET_MODE = false;
        // Each camera is registered under an id equal to its facing constant, back 0 and front 1,
        // so the last opened id can be compared with these constants.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Starts the screen with the menu's extras, then brings up the preview surface as Android would. */
    private void start(boolean granted) {
        if (granted) {
            // Without the grant, the screen must ask for the camera permission, which the refusal
            // test relies on.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(app, BarcodeCameraCaptureActivity.class)
                .putExtra("AutoFocus", true).putExtra("UseFlash", false);
        activity = Robolectric.buildActivity(BarcodeCameraCaptureActivity.class, intent).setup().get();
        // The preview container's first child is taken to be the SurfaceView the camera draws
        // into.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
        // Calls surfaceCreated on every callback the screen registered with the fake holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** Hands the open camera an NV21 preview frame of its preview size showing a QR code. */
    private static void showQrCode() throws Exception {
        // The frame must match the preview size the camera was configured with.
        Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
        BitMatrix matrix = TestSupport.matrix("wallet item", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is plain grey; the luma part is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luma row y starts at y*width; dark modules become 0 and light ones 255, giving
                // full contrast.
                nv21[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame through the preview callback the app set on the camera.
        shadowOf(OpenedCamera.last).invokePreviewCallback(nv21);
    }

    private GraphicOverlay<DetectorGraphic<Barcode>> overlay() {
        return activity.findViewById(R.id.graphicOverlay);
    }

    private List<DetectorGraphic<Barcode>> outlined() {
        return overlay().getGraphics();
    }

    private boolean somethingStarted() {
        // Peeks without consuming, so a test can still take the intent afterwards.
        return shadowOf(activity).peekNextStartedActivity() != null;
    }

    private void touch(int action, int pointers, MotionEvent.PointerCoords... at) {
        long now = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 cover up to two fingers, and only the first pointers entries are
        // read. The remaining fixed arguments are meta state 0, precisions 1, device 0, edge flags
        // 0, touchscreen source and flags 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, new int[]{0, 1}, at,
                0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static MotionEvent.PointerCoords at(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return coords;
    }

    /** A single tap, confirmed once the double-tap timeout has passed. */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 1, at(x, y));
        touch(MotionEvent.ACTION_UP, 1, at(x, y));
        // 500 ms exceeds Android's default 300 ms double-tap timeout, so the gesture is reported
        // as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void autoEyeSavesTheFirstFoundFrameAsCurrentJpgAndShowsRecent() throws Exception {
        start(true);
        // The back camera opens first.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        showQrCode();
        waitFor(this::somethingStarted);
        assertEquals(BarcodeViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first outline is a BarcodeGraphic for the detected code.
        assertTrue(outlined().get(0) instanceof BarcodeGraphic);
        assertEquals("wallet item", outlined().get(0).getDetectedItem().rawValue);
        // The found frame is saved as current.jpg and decodes to the same text.
        assertEquals("wallet item", TestSupport.barcodeIn(activity, new File(activity.getExternalCacheDir(), "current.jpg")));
    }

    @Test
    public void withAutoEyeSwitchedOffOnlyATapOnTheOutlineSavesAndShowsRecent() throws Exception {
        start(true);
        // With auto eye off, detection only outlines codes.
        activity.findViewById(R.id.switchAutoEye).performClick();
        tap(160, 200);
        // A tap with nothing outlined starts nothing.
        assertFalse("nothing outlined yet", somethingStarted());

        showQrCode();
        waitFor(() -> !outlined().isEmpty());
        Thread.sleep(200); // the detection thread would open the view right after outlining
        shadowOf(Looper.getMainLooper()).idle();
        File current = new File(activity.getExternalCacheDir(), "current.jpg");
        assertFalse(somethingStarted());
        // Outlined but not tapped: no view has started and nothing has been saved.
        assertFalse(current.exists());

        // The bounding box is in frame coordinates; it is scaled to overlay pixels and offset by
        // the overlay's screen position. A centre x of 100 with scale 2 and the overlay at x 0
        // gives a tap at 200.
        Rect box = outlined().get(0).getDetectedItem().getBoundingBox();
        int[] location = new int[2];
        overlay().getLocationOnScreen(location);
        tap(location[0] + box.centerX() * overlay().getWidthScaleFactor(),
                location[1] + box.centerY() * overlay().getHeightScaleFactor());
        assertEquals(BarcodeViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tap also saved a non-empty current.jpg.
        assertTrue(current.length() > 0);
    }

    @Test
    public void fromTheBookTheFrameIsSavedUnderATimeStampAndTheBookOpens() throws Exception {
        // In wallet mode, a found code opens the book instead of the barcode view.
        BarcodeTestConfig.WALLET_MODE = true;
        start(true);
        showQrCode();
        waitFor(this::somethingStarted);
        assertEquals(BarcodeBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String[] saved = activity.getExternalCacheDir().list();
        // Exactly one picture is saved, named by timestamp instead of current.jpg.
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void refusedCameraPermissionShowsADialogWhoseOkClosesTheScreen() {
        start(false);
        // Without permission no camera opens, and the screen asks for it.
        assertNull(OpenedCamera.last);
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // -1 denies the request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, camera, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        // The dialog alone does not close the screen; only its positive button does.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashTurnsOnTheTorchPinchZoomsAndSwitchReopensTheFrontCamera() throws Exception {
        start(true);
        Camera back = OpenedCamera.last;
        Camera.Parameters parameters = back.getParameters();
        // The back camera's parameters get torch support and a zoom range of 0 to 10, which the
        // flash and pinch controls read.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 10);
        parameters.set("zoom", 0);

        activity.findViewById(R.id.switchFlash).performClick();
        // The flash switch selects torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());

        // Fingers 200 px apart spread to 250 (the pinch begins) then 400: factor 400/250 = 1.6 of max zoom 10.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 1, at(0, 100));
        // second puts pointer index 1 into the action, so these POINTER_DOWN and POINTER_UP events
        // concern the second finger.
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 2, at(0, 100), at(200, 100));
        touch(MotionEvent.ACTION_MOVE, 2, at(0, 100), at(250, 100));
        touch(MotionEvent.ACTION_MOVE, 2, at(0, 100), at(400, 100));
        touch(MotionEvent.ACTION_POINTER_UP | second, 2, at(0, 100), at(400, 100));
        // After the pinch, the zoom ends at 6.
        assertEquals(6, back.getParameters().getZoom());

        // Switching releases the back camera and opens the front one.
        activity.findViewById(R.id.switchCamera).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // Frames from the newly opened front camera are still detected.
        showQrCode();
        waitFor(this::somethingStarted);
    }
}
