/*
 * Robolectric tests that drive the bookmark book as a user would, opening it through the menu's
 * "Show bookmarks" button so it receives the menu's own intent. Before each test, two QR pictures
 * are written into the app's external cache folder under date-time names. The book lists them
 * newest first, with captions taken from those names unless a stored name replaces them. Listing
 * runs off the main thread and installs a fresh adapter each time, so relist waits for that swap
 * and rows waits for one child view per item before reading "position caption" strings. Permission
 * prompts are answered by replaying the system dialog's result intent.
 */
package com.zenvalin.barcode.book;

import static com.zenvalin.barcode.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.MetaInfoService;
import com.zenvalin.barcode.TestSupport;
import com.zenvalin.barcode.menu.BarcodeMenuActivity;
import com.zenvalin.barcode.reader.BarcodeCameraCaptureActivity;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for every row
public class BarcodeBookActivityTest {

    @Rule
    public final TestRule workers = TestSupport.joinWorkers();

    /**
     * Names follow yyyyMMdd_HHmmss.jpg, and the book turns the date part into the caption, so this
     * one shows as "2024-01-05" and lists before the older one.
     */
    private static final String URL_FILE = "20240105_101010.jpg";
    /**
     * The picture saved under this name encodes a Wi-Fi payload containing "secret", which search
     * finds by barcode text; the name itself contains "1224", which search finds by file name.
     */
    private static final String WIFI_FILE = "20231224_080000.jpg";
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Extra keys of the platform's permission request intent, holding the asked names and, in the
     * result, the grant codes; answer reads the first and sends back both.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Same values as PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, the codes a
     * permission result carries.
     */
    private static final int GRANTED = 0;
    private static final int DENIED = -1;

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    /**
     * First item of the adapter installed by the book's first listing, captured before the sort
     * spinner triggers a second listing.
     */
    private Object firstListed;

    @Before
    public void savePictures() throws Exception {
        // Static flag that the search test waits on; resetting it before each test keeps a value
        // left by an earlier test from ending that wait at once.
        BarcodeUtil.barcodeLoaded = false;
        // The book's folder: the pictures it lists live here, and barcodes decodes every file in
        // it.
        dir = app.getExternalCacheDir();
        qr("https://example.org", dir, URL_FILE);
        qr("WIFI:S:home;T:WPA;P:secret;;", dir, WIFI_FILE);
        // Read access is granted by default so the book lists without prompting; the file-picking
        // test denies it first.
        shadowOf(app).grantPermissions(READ);
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * Encodes the text as a QR picture and writes it under the given name; the returned File lets
     * tests build Uris for picked files.
     */
    private static File qr(String text, File dir, String name) throws Exception {
        return TestSupport.save(TestSupport.picture(text, BarcodeFormat.QR_CODE), dir, name);
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    /** Menu "Show bookmarks", then the book it starts, once listed. */
    private Activity openBook() throws Exception {
        // Uses the real menu and its grid button rather than a hand-built intent, so the book
        // starts with whatever extras the menu puts on it.
        Activity menu = Robolectric.buildActivity(BarcodeMenuActivity.class).setup().get();
        GridLayout grid = menu.findViewById(R.id.listview);
        // Clicks every grid child labelled "Show bookmarks" without stopping; with one such button
        // exactly one intent is started.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("Show bookmarks".equals(text(grid.getChildAt(i), R.id.trackName))) {
                grid.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BarcodeBookActivity.class.getName(), intent.getComponent().getClassName());
        Activity book = Robolectric.buildActivity(BarcodeBookActivity.class, intent).setup().get();
        // The first listing runs in the background, and its result shows up as the adapter being
        // set.
        waitFor(() -> list(book).getAdapter() != null);
        firstListed = list(book).getAdapter().getItem(0);
        Thread.sleep(200); // the sort spinner's first selection lists once more
        // Runs what the second listing posted to the main thread, so the returned book shows its
        // final rows.
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    private static ListView list(Activity book) {
        return book.findViewById(R.id.listview);
    }

    /** Runs the change and waits for the listing it starts. */
    private static void relist(Activity book, Runnable change) throws Exception {
        // Captures the adapter by identity; each listing installs a new adapter object, so a
        // change that starts no listing never ends the wait.
        Object before = list(book).getAdapter();
        change.run();
        waitFor(() -> list(book).getAdapter() != before);
        Thread.sleep(50); // the worker clears its running flag after posting it
    }

    /** "position caption" of every row. */
    private static String[] rows(Activity book) throws Exception {
        ListView listView = list(book);
        // Waits until the ListView has a child per adapter item; the tall h2000dp screen lets
        // every row be laid out at once. For two pictures that gives two rows, read as "1/2
        // 2024-01-05" and "2/2 2023-12-24".
        waitFor(() -> listView.getChildCount() == listView.getAdapter().getCount());
        String[] rows = new String[listView.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = listView.getChildAt(i);
            // messagePosition holds "index/total", counted from 1, and messageTextView holds the
            // caption, either the stored name or the date from the file name.
            rows[i] = text(row, R.id.messagePosition) + " " + text(row, R.id.messageTextView);
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** What the app's loader reads from every picture in the book's folder, sorted. */
    private List<String> barcodes(Activity book) {
        List<String> values = new ArrayList<>();
        // Decodes every file in the folder, including ones that are not listed as rows; sorting
        // makes the result independent of listing order.
        for (File file : dir.listFiles()) {
            values.add(TestSupport.barcodeIn(book, file));
        }
        Collections.sort(values);
        return values;
    }

    private static String[] search(Activity book, String text) throws Exception {
        // Each text change starts a new listing, so rows are read only after the filtered adapter
        // replaces the previous one.
        relist(book, () -> ((EditText) book.findViewById(R.id.search_input)).setText(text));
        return rows(book);
    }

    private void firstRowMenu(Activity book, int item) throws Exception {
        View row = list(book).getChildAt(0);
        // The row's tab selector is filled once the row is bound; waiting for it keeps the menu
        // click off a half-built row.
        waitFor(() -> ((TabLayout) row.findViewById(R.id.tabSelector)).getTabCount() > 0);
        row.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's registered listener is called directly with the item looked up by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private PopupWindow editFirstRow(Activity book) throws Exception {
        firstRowMenu(book, R.id.action_edit);
        // Edit shows a PopupWindow, and the latest one the application shadow recorded is the edit
        // form.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Answers the permission dialog as the system does; returns what it asked. */
    private String[] answer(Activity book, int... results) {
        // The permission request arrives as a started activity whose intent carries the asked
        // names.
        Intent dialog = shadowOf(book).getNextStartedActivity();
        String[] names = dialog.getStringArrayExtra(NAMES);
        // results is matched to names by index and must be at least as long; each GRANTED entry is
        // also granted in the app shadow so later permission checks agree.
        for (int i = 0; i < names.length; i++) {
            if (results[i] == GRANTED) {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        shadowOf(book).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        return names;
    }

    private void add(Activity book, int button) {
        // The plus button opens a popup of add choices; clicking one must also dismiss it.
        book.findViewById(R.id.plus).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void showBookmarksListsSavedPicturesNewestFirstWithDateCaptions() throws Exception {
        // A file named item_0_current.jpg in the same folder is not listed, so the two pictures
        // stay the only rows.
        qr("work", dir, "item_0_current.jpg");
        Activity book = openBook();
        assertEquals(path(URL_FILE), firstListed); // listed before the spinner is set up
        assertArrayEquals(new String[]{"1/2 2024-01-05", "2/2 2023-12-24"}, rows(book));
        // The message line stays hidden while no search is active.
        assertEquals(View.GONE, book.findViewById(R.id.messageTextView).getVisibility());
        assertTrue(book.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void withoutExternalStorageTheBookToastsTheFailedListing() throws Exception {
        // With external storage gone the background listing fails, and the toast names the failing
        // step.
        TestSupport.removeExternalStorage(app);
        Robolectric.buildActivity(BarcodeBookActivity.class).setup();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("listFilesAsync failed"));
    }

    @Test
    public void sortOptionAscendingListsOldestFirst() throws Exception {
        Activity book = openBook();
        // Spinner position 1 is ascending order; selecting it starts a new listing.
        relist(book, () -> ((Spinner) book.findViewById(R.id.sortOption)).setSelection(1));
        assertArrayEquals(new String[]{"1/2 2023-12-24", "2/2 2024-01-05"}, rows(book));
    }

    @Test
    public void searchMatchesFileNameStoredNameOrBarcodeTextButNotTheFolderPath() throws Exception {
        // A stored name is keyed by the file's full path and replaces the date caption.
        MetaInfoService.addMeta(app, path(URL_FILE), "Coffee Card");
        Activity book = openBook();
        assertArrayEquals(new String[]{"1/2 Coffee Card", "2/2 2023-12-24"}, rows(book));
        ((EditText) book.findViewById(R.id.search_input)).setText("1224"); // only loads the barcodes
        // Waits until barcodes are loaded, so the searches below can also match barcode text.
        waitFor(() -> BarcodeUtil.barcodeLoaded);

        // "1224" matches only the Wi-Fi picture's file name, 20231224_080000.jpg.
        assertArrayEquals(new String[]{"1/1 2023-12-24"}, search(book, "1224"));
        // Matching ignores case: "COFFEE" finds the stored name "Coffee Card".
        assertArrayEquals(new String[]{"1/1 Coffee Card"}, search(book, "COFFEE"));
        // "Secret" matches the Wi-Fi barcode text containing "secret", though neither name does.
        assertArrayEquals(new String[]{"1/1 2023-12-24"}, search(book, "Secret"));
        // not in any name, but in the folder .../com.zenvalin.barcode...
        assertEquals(0, search(book, "barcode").length);
        // With no match, the message appears and reports the count found against the total of two.
        TextView message = book.findViewById(R.id.messageTextView);
        assertEquals("Search result: 0 from total: 2", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        // An empty search lists all pictures again and hides the message.
        assertEquals(2, search(book, "").length);
        assertEquals(View.GONE, message.getVisibility());
    }

    @Test
    public void editSavesTheNameAsTheRowCaption() throws Exception {
        Activity book = openBook();
        PopupWindow popup = editFirstRow(book);
        EditText field = popup.getContentView().findViewById(R.id.newNameField);
        // With no stored name, the field is prefilled with the date caption.
        assertEquals("2024-01-05", field.getText().toString());
        field.setText("Coffee Card");
        popup.getContentView().findViewById(R.id.save).performClick();
        assertFalse(popup.isShowing());
        // The name is stored under the file's full path, which is where the caption is then read
        // from.
        assertEquals("Coffee Card", MetaInfoService.getMeta(app, path(URL_FILE)));
        assertEquals("1/2 Coffee Card", rows(book)[0]);
    }

    @Test
    public void editCancelKeepsTheNameAndABlankNameRemovesIt() throws Exception {
        MetaInfoService.addMeta(app, path(URL_FILE), "Coffee Card");
        Activity book = openBook();
        PopupWindow popup = editFirstRow(book);
        EditText field = popup.getContentView().findViewById(R.id.newNameField);
        assertEquals("Coffee Card", field.getText().toString());
        field.setText("Tea");
        // Cancel discards the edited text, so the stored name and caption stay "Coffee Card".
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertEquals("1/2 Coffee Card", rows(book)[0]);

        popup = editFirstRow(book);
        ((EditText) popup.getContentView().findViewById(R.id.newNameField)).setText("  ");
        // A name of only spaces counts as blank; saving it removes the stored entry.
        popup.getContentView().findViewById(R.id.save).performClick();
        assertFalse(MetaInfoService.contains(app, path(URL_FILE)));
    }

    @Test
    public void deleteDropsTheRowAndItsFile() throws Exception {
        Activity book = openBook();
        // The row leaves the list at once, while the file is deleted in the background, hence the
        // wait.
        firstRowMenu(book, R.id.action_delete_from_barcodebook);
        assertArrayEquals(new String[]{"1/1 2023-12-24"}, rows(book));
        waitFor(() -> !new File(path(URL_FILE)).exists());
    }

    @Test
    public void addCameraStartsTheWalletScannerAndPhotoAsksMissingPermissionsThenRelists() throws Exception {
        Activity book = openBook();
        // Set false first, so the check below shows that the camera choice itself turns wallet
        // mode on.
        BarcodeTestConfig.WALLET_MODE = false;
        add(book, R.id.action_app_in_camera);
        Intent scanner = shadowOf(book).getNextStartedActivity();
        assertEquals(BarcodeCameraCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(BarcodeTestConfig.WALLET_MODE);

        // The native camera needs both camera and write permissions; granting only the first ends
        // with "Permission Denied!" and no capture.
        add(book, R.id.action_native_camera);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(both, answer(book, GRANTED, DENIED));
        assertEquals("Permission Denied!", text(book.getWindow().getDecorView(), R.id.messageTextView));
        assertNull(shadowOf(book).getNextStartedActivity());

        add(book, R.id.action_native_camera);
        // Camera was granted by the previous answer, so only the write permission is asked for
        // again.
        assertArrayEquals(new String[]{both[1]}, answer(book, GRANTED));
        Intent capture = shadowOf(book).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes through the app's file provider under a new yyyyMMdd_HHmmss.jpg name.
        assertEquals("com.zenvalin.barcode.provider", output.getAuthority());
        String name = output.getLastPathSegment();
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.jpg"));

        // Writes a picture where the camera would, since no real camera runs.
        qr("photo", dir, name); // what the camera writes
        relist(book, () -> shadowOf(book).receiveResult(capture, Activity.RESULT_OK, null));
        // Builds the expected caption from the generated name: "20240105_101010.jpg" gives "2024"
        // + "-" + "01" + "-" + "05". The new photo lists first as the newest.
        String today = name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8);
        assertArrayEquals(new String[]{"1/3 " + today, "2/3 2024-01-05", "3/3 2023-12-24"}, rows(book));
    }

    @Test
    public void addFileAsksForReadPermissionThenSavesEveryPickUnderItsOwnName() throws Exception {
        // With read access denied, opening the book asks for it at once, and the first answer
        // refuses.
        shadowOf(app).denyPermissions(READ);
        Activity book = openBook();
        assertArrayEquals(new String[]{READ}, answer(book, DENIED));

        add(book, R.id.action_open_file);
        // Choosing open file asks again; this time access is granted and the picker starts.
        assertArrayEquals(new String[]{READ}, answer(book, GRANTED));
        Intent chooser = shadowOf(book).getNextStartedActivity();
        // The started intent is a chooser that wraps the actual GET_CONTENT request, which allows
        // several picks.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        File picks = app.getCacheDir();
        // Two picks are sent as ClipData items, the form used for a multiple selection.
        ClipData clip = ClipData.newRawUri("picks", Uri.fromFile(qr("one", picks, "a.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(qr("two", picks, "b.jpg"))));
        Intent both = new Intent();
        both.setClipData(clip);
        relist(book, () -> shadowOf(book).receiveResult(chooser, Activity.RESULT_OK, both));
        assertEquals(4, rows(book).length); // saved within one second, still two files
        // Each pick keeps its own barcode beside the two existing ones; sorted, "WIFI..." precedes
        // "https..." because uppercase letters sort first.
        assertEquals(Arrays.asList("WIFI:S:home;T:WPA;P:secret;;", "https://example.org", "one", "two"), barcodes(book));
        assertEquals(View.VISIBLE, list(book).getVisibility()); // hidden while saving

        add(book, R.id.action_open_file);
        // Read access is now held, so the picker starts with no new permission request.
        Intent again = shadowOf(book).getNextStartedActivity();
        Uri three = Uri.fromFile(qr("three", picks, "c.jpg"));
        // A single pick arrives as the intent's data rather than as ClipData, and it is saved too.
        relist(book, () -> shadowOf(book).receiveResult(again, Activity.RESULT_OK, new Intent().setData(three)));
        assertEquals(5, rows(book).length);
        assertTrue(barcodes(book).contains("three"));
    }
}
