/*
 * Robolectric tests of the main menu, started as a launcher would by resolving the manifest's MAIN
 * activity for a category. They check the three tabs and the grid buttons each tab shows. They
 * then follow the "Read barcode", "Take picture" and "Open file" buttons through permission
 * requests, started intents and the pictures saved in the external cache folder. Camera and picker
 * results are fed back with receiveResult, and background saving is awaited by polling with
 * waitFor.
 */
package com.zenvalin.barcode.menu;

import static com.zenvalin.barcode.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.TestSupport;
import com.zenvalin.barcode.TvBarcodeMenuActivity;
import com.zenvalin.barcode.reader.BarcodeCameraCaptureActivity;
import com.zenvalin.barcode.reader.BarcodeViewActivity;
import com.zenvalin.barcodelib.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeMenuActivityTest {

    @Rule
    public final TestRule workers = TestSupport.joinWorkers();

    /**
     * Grid labels in display order on the first two tabs; the third tab shows only "Read barcode"
     * and "Show bookmarks".
     */
    private static final String[] BARCODE_MENU = {"Read barcode", "Open file", "Take picture", "Show bookmarks", "Show recent"};
    /**
     * A denied entry in a result array is written as -1 beside this.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * Starts the activity that the manifest names for the launcher category, as Android does.
     */
    private ActivityController<? extends Activity> launch(String category) throws Exception {
        // Restricting the intent to this package makes resolution pick the app's own activity for
        // the category: the launcher category gives BarcodeMenuActivity and the leanback one gives
        // TvBarcodeMenuActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class to build comes from the resolved name, so the test follows what the manifest
        // declares; setup runs the activity to resumed.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
    }

    private static String[] labels(Activity activity) {
        GridLayout grid = activity.findViewById(R.id.listview);
        String[] labels = new String[grid.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.trackName)).getText().toString();
            // Each button must carry an icon background as well as a label.
            assertNotNull(grid.getChildAt(i).findViewById(R.id.trackImage).getBackground());
        }
        return labels;
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.messageTextView)).getText().toString();
    }

    private static void click(Activity activity, String label) {
        GridLayout grid = activity.findViewById(R.id.listview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only the first button with a matching label is clicked.
            if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.trackName)).getText().toString())) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // A missing button fails here, instead of a silent no-op click.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void launcherShowsThreeTabsEachWithItsGridAndKeepsTheTabOnRecreate() throws Exception {
        ActivityController<? extends Activity> controller = launch(Intent.CATEGORY_LAUNCHER);
        Activity activity = controller.get();
        assertEquals(BarcodeMenuActivity.class, activity.getClass());
        TabLayout tabs = activity.findViewById(R.id.tabSelector);
        assertEquals(3, tabs.getTabCount());
        assertArrayEquals(BARCODE_MENU, labels(activity));
        // The first tab shows no message.
        assertEquals("", message(activity));

        tabs.getTabAt(1).select();
        assertArrayEquals(BARCODE_MENU, labels(activity));
        // The second tab keeps the same buttons but shows the use_landscape string.
        assertEquals(activity.getString(R.string.use_landscape), message(activity));

        tabs.getTabAt(2).select();
        assertArrayEquals(new String[]{"Read barcode", "Show bookmarks"}, labels(activity));
        assertEquals("", message(activity));

        // Recreating the activity keeps the selected tab and rebuilds its shorter grid.
        activity = controller.recreate().get();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabSelector)).getSelectedTabPosition());
        assertArrayEquals(new String[]{"Read barcode", "Show bookmarks"}, labels(activity));
    }

    @Test
    public void tvEntryShowsTheSameMenu() throws Exception {
        Activity activity = launch(Intent.CATEGORY_LEANBACK_LAUNCHER).get();
        assertEquals(TvBarcodeMenuActivity.class, activity.getClass());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabSelector)).getTabCount());
        assertArrayEquals(BARCODE_MENU, labels(activity));
    }

    @Test
    public void readBarcodeOpensTheCameraOnlyFromTheBarcodeTab() throws Exception {
        Activity activity = launch(Intent.CATEGORY_LAUNCHER).get();
        ((TabLayout) activity.findViewById(R.id.tabSelector)).getTabAt(1).select();
        click(activity, "Read barcode");
        // On the second tab, "Read barcode" starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((TabLayout) activity.findViewById(R.id.tabSelector)).getTabAt(0).select();
        // Set true first, so the check below shows that the menu's read button clears wallet mode.
        BarcodeTestConfig.WALLET_MODE = true;
        click(activity, "Read barcode");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeCameraCaptureActivity.class.getName(), started.getComponent().getClassName());
        // The scanner is started with autofocus requested.
        assertTrue(started.getBooleanExtra("AutoFocus", false));
        assertEquals(false, BarcodeTestConfig.WALLET_MODE);
    }

    @Test
    public void takePictureAsksForPermissionsThenCapturesIntoCurrentJpgAndShowsRecent() throws Exception {
        Activity activity = launch(Intent.CATEGORY_LAUNCHER).get();
        click(activity, "Take picture");
        // Taking a picture asks for camera and write permissions together.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Drops intents started so far, so the next check sees only what the permission answer
        // starts.
        shadowOf(activity).clearNextStartedActivities();

        // Camera granted but write denied (-1) leaves "Permission Denied!" and starts no capture.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, -1});
        assertEquals("Permission Denied!", message(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Grants both permissions in the shadow as well, so the app's permission state agrees with
        // the granted result passed next.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenvalin.barcode.provider", output.getAuthority());
        // The photo goes to a fixed current.jpg through the app's file provider.
        assertEquals("current.jpg", output.getLastPathSegment());

        // A cancelled capture opens nothing; only a successful one opens the barcode view.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(BarcodeViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openFileWithoutExternalStorageToastsTheFailedCleanUp() throws Exception {
        Activity activity = launch(Intent.CATEGORY_LAUNCHER).get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With read access held but external storage removed, the clean-up that "Open file" runs
        // first fails, and its toast names it.
        TestSupport.removeExternalStorage(app);
        click(activity, "Open file");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("deleteCurrentFilesImpl failed"));
    }

    @Test
    public void openFileSavesEachPickAsCurrentJpgThenShowsRecent() throws Exception {
        final Activity activity = launch(Intent.CATEGORY_LAUNCHER).get();
        click(activity, "Open file");
        // Without read access, the first click only asks for it.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the log of started intents, so the chooser below is the first one found.
        shadowOf(activity).clearNextStartedActivities();
        click(activity, "Open file");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The chooser wraps a GET_CONTENT request that allows several picks.
        assertTrue(getContent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        File dir = app.getCacheDir();
        Uri first = Uri.fromFile(TestSupport.save(TestSupport.picture("one", BarcodeFormat.QR_CODE), dir, "a.jpg"));
        Uri second = Uri.fromFile(TestSupport.save(TestSupport.picture("two", BarcodeFormat.QR_CODE), dir, "b.jpg"));
        ClipData clip = ClipData.newRawUri("picks", first);
        clip.addItem(new ClipData.Item(second));
        Intent picks = new Intent();
        // Multiple picks arrive as ClipData items.
        picks.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picks);
        final List<Intent> started = new ArrayList<>();
        // Saving runs in the background, so started intents are collected until one appears.
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals(BarcodeViewActivity.class.getName(), started.get(0).getComponent().getClassName());
        // Each pick is saved as item_<index>_current.jpg, counted from 0, and keeps its own
        // barcode: "one", then "two".
        assertEquals("one", TestSupport.barcodeIn(activity, new File(activity.getExternalCacheDir(), "item_0_current.jpg")));
        assertEquals("two", TestSupport.barcodeIn(activity, new File(activity.getExternalCacheDir(), "item_1_current.jpg")));

        click(activity, "Open file");
        chooser = shadowOf(activity).getNextStartedActivity();
        // A single pick arrives as the intent's data rather than as ClipData.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(first));
        // Waits until the view has started and current.jpg exists.
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null
                && new File(activity.getExternalCacheDir(), "current.jpg").exists());
        // A single pick is saved as current.jpg, and the earlier item_0_current.jpg is gone.
        assertTrue(!new File(activity.getExternalCacheDir(), "item_0_current.jpg").exists());
        assertEquals("one", TestSupport.barcodeIn(activity, new File(activity.getExternalCacheDir(), "current.jpg")));
    }
}
