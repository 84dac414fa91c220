/*
 * Robolectric tests that save barcode pictures into the app's external cache directory, launch
 * BarcodeViewActivity, and check each list row's tabs, fields, popup menu and the intents its
 * actions start. The open helper saves the pictures, grants read permission, builds the activity
 * into the activity field and polls until every row has its tabs. The select, menu and addWifi
 * helpers then drive one row at a time through that activity. Started intents come back one at a
 * time from the shadow activity's queue, so each menu click is read with a single
 * getNextStartedActivity call.
 */
package com.zenvalin.barcode.reader;

import static com.zenvalin.barcode.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.zenvalin.barcode.BarcodeTestConfig;
import com.zenvalin.barcode.BarcodeUtil;
import com.zenvalin.barcode.TestSupport;
import com.zenvalin.barcode.editor.Editor;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The recent view (BarcodeViewActivity), its row menus' actions and joining a Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BarcodeViewActivityTest {

    /**
     * Applied around every test method; what it does comes from TestSupport.joinWorkers.
     */
    @Rule
    public final TestRule workers = TestSupport.joinWorkers();

    /**
     * Item ids every row menu starts with, in this order. menu() asserts that these four come
     * before the type's own item, and the licence editor's menu holds exactly these four.
     */
    private static final int[] COMMON = {R.id.action_add_to_barcodebook, R.id.action_share_text,
            R.id.action_share_image, R.id.action_search_on_internet};

    /**
     * The activity reads its pictures from this external cache directory, so every test saves its
     * files into dir.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = app.getExternalCacheDir();
    /**
     * Set by open() or directly by a test; select() and menu() read rows and started intents
     * through it.
     */
    private Activity activity;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before each test, and so before any activity is built in that test.
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * Encodes the text as a QR code picture through TestSupport.picture, which the pair() pixel
     * copies assume to be 300 by 300.
     */
    private static Bitmap qr(String text) throws Exception {
        return TestSupport.picture(text, BarcodeFormat.QR_CODE);
    }

    /** Two QR codes side by side in one picture. */
    private static Bitmap pair(String left, String right) throws Exception {
        Bitmap a = qr(left), b = qr(right);
        // The canvas is 640 wide: the left code fills x 0 to 299, a 40 px white gap fills 300 to
        // 339, and the right code fills 340 to 639. The recent view test checks this 640 width on
        // the Image tab.
        Bitmap out = Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.WHITE);
        // One 300x300 buffer, with a stride of 300, is reused for both copies. A smaller source
        // picture would make getPixels throw.
        int[] px = new int[300 * 300];
        a.getPixels(px, 0, 300, 0, 0, 300, 300);
        out.setPixels(px, 0, 300, 0, 0, 300, 300);
        b.getPixels(px, 0, 300, 0, 0, 300, 300);
        out.setPixels(px, 0, 300, 340, 0, 300, 300);
        return out;
    }

    /** Saves each picture as <name>_current.jpg, opens the recent view and waits for every row's tabs. */
    private ListView open(Object... namesAndPictures) throws Exception {
        // Arguments alternate name and picture, so i steps by 2. An odd count throws when reading
        // i + 1. For example, the name "pair" is saved as pair_current.jpg.
        for (int i = 0; i < namesAndPictures.length; i += 2) {
            TestSupport.save((Bitmap) namesAndPictures[i + 1], dir, namesAndPictures[i] + "_current.jpg");
        }
        // Granted before the activity is built, so it has no permission to ask for. The
        // withoutReadPermission test covers the request path instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(BarcodeViewActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Counts the laid-out rows that already have at least one tab and compares that with the
        // adapter count. With three pictures, it waits until three rows are ready. This only works
        // if every row is a child view, which the tall h2000dp screen qualifier allows.
        waitFor(() -> {
            int ready = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                ready += tabs(list.getChildAt(i)).getTabCount() > 0 ? 1 : 0;
            }
            return list.getAdapter() != null && ready == list.getAdapter().getCount();
        });
        return list;
    }

    private static TabLayout tabs(View row) {
        return row.findViewById(R.id.tabSelector);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(view, id));
        }
        return texts;
    }

    private static List<String> tabNames(View row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs(row).getTabCount(); i++) {
            names.add(tabs(row).getTabAt(i).getText().toString());
        }
        return names;
    }

    /** Selects the tab of that name in the row of that name, and returns the row. */
    private View select(String name, String tab) {
        // Finds the row whose messageTextView shows the picture's saved name, such as "ean". An
        // unknown tab name gives indexOf -1, so getTabAt returns null and select() fails with an
        // exception. An unknown row name raises the AssertionError.
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.messageTextView))) {
                tabs(row).getTabAt(tabNames(row).indexOf(tab)).select();
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Item ids in menu order, for comparing whole menus with assertArrayEquals.
     */
    private static int[] ids(PopupMenu popup) {
        int[] ids = new int[popup.getMenu().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = popup.getMenu().getItem(i).getItemId();
        }
        return ids;
    }

    /** Opens the row's menu, checks it has the common items and then own, clicks item: the intent started, if any. */
    private Intent menu(View row, int own, int item) {
        row.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The type's own item must come last, after the four common ones, so this check fails for
        // a row whose type has no own action.
        assertArrayEquals(new int[]{COMMON[0], COMMON[1], COMMON[2], COMMON[3], own}, ids(popup));
        // Calls the click listener directly instead of clicking a view. Actions that start
        // nothing, such as adding to the book or adding Wi-Fi, make this method return null.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void recentViewShowsATabPerBarcodeWithItsFieldsThenTheImage() throws Exception {
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Named like a book copy, without the _current suffix. The expected row count of three
        // (pair, ean, blank) shows the list does not take this file.
        TestSupport.save(blank, dir, "20240101_120000.jpg");
        ListView list = open("pair", pair("https://example.org", "WIFI:S:home;T:WPA;P:secret;;"),
                "ean", TestSupport.picture("4006381333931", BarcodeFormat.EAN_13), "blank", blank);
        assertEquals(3, list.getAdapter().getCount());
        // Each row shows its position as index/count, so three rows read 1/3, 2/3 and 3/3.
        assertEquals(asList("1/3", "2/3", "3/3"), asList(text(list.getChildAt(0), R.id.messagePosition),
                text(list.getChildAt(1), R.id.messagePosition), text(list.getChildAt(2), R.id.messagePosition)));

        // An EAN-13 picture decodes to one PRODUCT tab followed by the Image tab.
        View ean = select("ean", "PRODUCT");
        assertEquals(asList("PRODUCT", "Image"), tabNames(ean));
        assertEquals("4006381333931", text(ean, R.id.field_raw_value));
        // A picture with no readable code still gets a row, with an UNKNOWN tab and an Image tab.
        assertEquals(asList("UNKNOWN", "Image"), tabNames(select("blank", "UNKNOWN")));
        View pair = select("pair", "URL");
        List<String> names = tabNames(pair);
        // The order of the URL and Wi-Fi tabs is not fixed, so this only checks the count, that
        // Wi-Fi is present and that Image is last.
        assertTrue(names.toString(), names.size() == 3 && names.contains("Wi-Fi") && names.get(2).equals("Image"));
        assertEquals("https://example.org", text(pair, R.id.field_url));
        select("pair", "Wi-Fi");
        assertEquals(asList("home", "secret", "WPA"),
                texts(pair, R.id.field_ssid, R.id.field_password, R.id.field_encryptionType));

        select("pair", "Image");
        ImageView image = pair.findViewById(R.id.image4barcode);
        // The Image tab shows the whole picture, so the width matches the 640 px from pair().
        assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The picture opens through the app's content provider authority, with a read grant,
        // instead of as a file path.
        assertEquals("content://com.zenvalin.barcode.provider", view.getScheme() + "://" + view.getData().getAuthority());
        assertEquals("pair_current.jpg", view.getData().getLastPathSegment());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The runDetection button starts the camera capture activity.
        activity.findViewById(R.id.runDetection).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeCameraCaptureActivity.class.getName(), camera.getComponent().getClassName());
    }

    @Test
    public void withoutReadPermissionTheListWaitsForTheGrant() throws Exception {
        // No permission is granted here, so building the activity requests READ_EXTERNAL_STORAGE.
        TestSupport.save(qr("tel:555"), dir, "a_current.jpg");
        activity = Robolectric.buildActivity(BarcodeViewActivity.class).setup().get();
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(read, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A result of -1 is PackageManager.PERMISSION_DENIED. The window then shows the denial
        // message in messageTextView.
        activity.onRequestPermissionsResult(code, read, new int[]{-1});
        assertEquals("Permission Denied!", text(activity.getWindow().getDecorView(), R.id.messageTextView));
        // The sleep and idle give any background work time to post to the main looper, so a null
        // adapter afterwards shows that denial loaded nothing.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        assertNull(list.getAdapter());
        // A result of 0 is PERMISSION_GRANTED. Answering the same request code later loads the one
        // saved picture.
        activity.onRequestPermissionsResult(code, read, new int[]{0});
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void rowMenuAddsToBookSharesSearchesAndOpensTheLink() throws Exception {
        View row = open("url", qr("https://example.org")).getChildAt(0);
        int own = R.id.action_open_link;
        // Adding to the book starts no activity and reports its result by toast.
        assertNull(menu(row, own, R.id.action_add_to_barcodebook));
        waitFor(() -> "Add to barcode book: done".equals(ShadowToast.getTextOfLatestToast()));
        // Book copies are named as eight digits, an underscore, six digits and .jpg. Exactly one
        // copy appears, it decodes to the same URL, and the _current file is kept.
        File[] copies = dir.listFiles((d, name) -> name.matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, copies.length);
        assertEquals("https://example.org", TestSupport.barcodeIn(activity, copies[0]));
        assertTrue(new File(dir, "url_current.jpg").exists());

        Intent chooser = menu(row, own, R.id.action_share_text);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the type name and contains the value.
        assertTrue(shared, shared.startsWith("URL") && shared.contains("https://example.org"));

        chooser = menu(row, own, R.id.action_share_image);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenvalin.barcode.provider", stream.getAuthority());
        assertEquals("url_current.jpg", stream.getLastPathSegment());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent search = menu(row, own, R.id.action_search_on_internet);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search query is the same text the share-text action sent, URI-encoded.
        assertEquals("https://www.google.com/search?q=" + Uri.encode(shared), search.getDataString());

        Intent link = menu(row, own, R.id.action_open_link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org", link.getDataString());
    }

    @Test
    public void everyTypeShowsItsFieldsAndItsOwnActionCarriesThem() throws Exception {
        // Three rows of two codes each: a contact card with a calendar event, an email with a geo
        // point, and a phone number with an SMS.
        open("person", pair("BEGIN:VCARD\nVERSION:3.0\nN:Doe;John\nTEL:123\nEMAIL:j@x.org\nEND:VCARD",
                        "BEGIN:VEVENT\nSUMMARY:Party\nLOCATION:Home\nDTSTART:20240102T100000\nDTEND:20240102T120000\nEND:VEVENT"),
                "mail", pair("mailto:a@b.c?subject=Hi&body=Yo", "geo:1.5,2.5"),
                "call", pair("tel:555", "SMSTO:123:hi & bye?"));

        View row = select("person", "Contact");
        // The card's N value lists the family name first, then the given name, and the field shows
        // the given name first: "John Doe".
        assertEquals(asList("John Doe", "123", "j@x.org"), texts(row, R.id.field_name, R.id.field_phone, R.id.field_email));
        Intent intent = menu(row, R.id.action_add_contact_info, R.id.action_add_contact_info);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(Contacts.CONTENT_URI, intent.getData());
        assertEquals(asList("John Doe", "123", "j@x.org"), asList(intent.getStringExtra(Insert.NAME),
                intent.getStringExtra(Insert.PHONE), intent.getStringExtra(Insert.EMAIL)));
        // The card has no address, so no postal extra is added.
        assertFalse(intent.hasExtra(Insert.POSTAL));

        select("person", "Calendar event");
        // Start and end are shown as day/month/year hour:minute, as the expected strings show.
        assertEquals(asList("Party", "Home", "02/01/2024 10:00", "02/01/2024 12:00"),
                texts(row, R.id.field_summary, R.id.field_location, R.id.field_start, R.id.field_end));
        intent = menu(row, R.id.action_add_calendar_event, R.id.action_add_calendar_event);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Party", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Home", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // GregorianCalendar months start at 0, so 0 means January. The calendar uses the default
        // time zone, matching an event time given without a zone.
        assertEquals(new GregorianCalendar(2024, 0, 2, 10, 0).getTimeInMillis(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new GregorianCalendar(2024, 0, 2, 12, 0).getTimeInMillis(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        row = select("mail", "Email");
        assertEquals(asList("a@b.c", "Hi", "Yo"), texts(row, R.id.field_address, R.id.field_subject, R.id.field_body));
        intent = menu(row, R.id.action_compose_email, R.id.action_compose_email);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The data is a bare mailto: URI, and the address goes in the EXTRA_EMAIL array instead.
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[]{"a@b.c"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(asList("Hi", "Yo"), asList(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra(Intent.EXTRA_TEXT)));

        select("mail", "Geo point");
        assertEquals(asList("1.5", "2.5"), texts(row, R.id.field_lat, R.id.field_lng));
        intent = menu(row, R.id.action_open_map, R.id.action_open_map);
        assertEquals(Intent.ACTION_VIEW + " geo:1.5,2.5", intent.getAction() + " " + intent.getDataString());

        row = select("call", "Phone");
        assertEquals("555", text(row, R.id.field_phone));
        intent = menu(row, R.id.action_phone_call, R.id.action_phone_call);
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:555", intent.getAction() + " " + intent.getDataString());

        select("call", "SMS");
        assertEquals(asList("123", "hi & bye?"), texts(row, R.id.field_phonenumber, R.id.field_message));
        intent = menu(row, R.id.action_compose_sms, R.id.action_compose_sms);
        // The message body is percent-encoded in the URI: a space becomes %20, & becomes %26 and ?
        // becomes %3F.
        assertEquals(Intent.ACTION_VIEW + " sms:123?body=hi%20%26%20bye%3F", intent.getAction() + " " + intent.getDataString());

        // No picture carries a driver licence: its editor is driven as the adapter's showEditor does.
        Barcode licence = BarcodeTestConfig.showDriverLicense();
        // The editor's view is added to a parent so that field lookups through the parent reach
        // it. Scan mode and the file name are set before edit() fills the fields.
        Editor editor = BarcodeUtil.getEditor(licence);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(editor.onCreateView(LayoutInflater.from(activity), parent, null));
        editor.setScanMode(true);
        editor.setFileName(new File(dir, "call_current.jpg").getPath());
        editor.edit(licence);
        assertEquals("AB12345678", text(parent, R.id.field_licenseNumber));
        PopupMenu popup = new PopupMenu(activity, parent);
        popup.inflate(editor.getMenu());
        // The licence editor adds no action of its own, so its menu is only the four common items.
        assertArrayEquals(COMMON, ids(popup));
        editor.onMenu(popup.getMenu().findItem(R.id.action_share_text));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Licence fields are shared as key=value pairs.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("licenseNumber=AB12345678"));
    }

    @Test
    public void actionNoAppCanTakeShowsTheIntentFailedDialog() throws Exception {
        View row = open("call", qr("tel:555")).getChildAt(0);
        // With activity checking on, startActivity fails when no app resolves the intent. The dial
        // action then starts nothing, so menu() returns null, and a dialog shows the failure
        // message.
        shadowOf(app).checkActivities(true);
        assertNull(menu(row, R.id.action_phone_call, R.id.action_phone_call));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_intent_failed), shadowOf(dialog).getMessage().toString());
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** Clicks add wifi on the row's tab and waits until the network is enabled: its configuration. */
    private WifiConfiguration addWifi(View row, int tab) throws Exception {
        // Picks the tab by index, because a row holding two Wi-Fi codes has two tabs with the same
        // name.
        tabs(row).getTabAt(tab).select();
        // The toast is cleared so the check reads the toast from this click, not from an earlier
        // one.
        ShadowToast.reset();
        // The new network is expected to get the current configured count as both its network id
        // and its list index. For example, on an empty list it gets id 0.
        int id = wifi().getConfiguredNetworks().size();
        assertNull(menu(row, R.id.action_add_wifi, R.id.action_add_wifi));
        assertEquals(app.getString(R.string.wifi_changing_network), ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(wifi()).getLastEnabledNetwork() != null && shadowOf(wifi()).getLastEnabledNetwork().first == id);
        // The second value is the boolean flag passed to enableNetwork with that id, and it must
        // be true.
        assertTrue(shadowOf(wifi()).getLastEnabledNetwork().second);
        assertEquals(id + 1, wifi().getConfiguredNetworks().size());
        return wifi().getConfiguredNetworks().get(id);
    }

    @Test
    public void addWifiAddsAndEnablesTheNetwork() throws Exception {
        WifiConfiguration config = addWifi(open("home", qr("WIFI:S:home;T:WPA;P:secret;;")).getChildAt(0), 0);
        // WifiConfiguration holds text SSIDs and keys inside double quotes.
        assertEquals("\"home\"", config.SSID);
        assertEquals("\"secret\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void addWifiTurnsWifiOnAndSetsWepAndOpenNetworks() throws Exception {
        // Wi-Fi starts switched off, so each add must switch it back on.
        wifi().setWifiEnabled(false);
        View row = open("two", pair("WIFI:S:cafe;T:WEP;P:wepkey;;", "WIFI:S:free;T:nopass;;")).getChildAt(0);
        Map<String, WifiConfiguration> configs = new HashMap<>();
        for (int tab = 0; tab < 2; tab++) {
            WifiConfiguration config = addWifi(row, tab);
            // The order of the two tabs is not fixed, so configurations are looked up by their
            // quoted SSID.
            configs.put(config.SSID, config);
            assertTrue(wifi().isWifiEnabled());
        }
        WifiConfiguration cafe = configs.get("\"cafe\"");
        // The WEP key is stored in slot 0, with key management NONE and the WEP40 group cipher.
        assertEquals("\"wepkey\"", cafe.wepKeys[0]);
        assertTrue(cafe.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(cafe.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
        WifiConfiguration open = configs.get("\"free\"");
        // An open network uses key management NONE and has neither a pre-shared key nor a WEP key.
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);
        assertNull(open.wepKeys[0]);
    }
}
