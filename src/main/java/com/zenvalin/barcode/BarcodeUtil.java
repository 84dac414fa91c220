/*
 * Turns images in the activity's external cache directory into barcodes detected by the Play
 * Services vision BarcodeDetector, and turns barcode fields into display strings.
 * loadAllBarcodesAsync runs on a background thread. For each path from listFiles, loadBarcode
 * decodes a Bitmap, lazily builds the shared static detector, and stores the detections in the
 * static synchronized map that getBarcode reads. barcodeLoaded is set when that loop ends without
 * an exception. An image with no detections yields one placeholder barcode whose valueFormat is
 * UNKNOWN_TYPE, which getEditor and getStringProvider route to the unknown-value classes. Instance
 * methods use the held activity for the content resolver, the cache directory and resource
 * strings.
 */
package com.zenvalin.barcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.zenvalin.barcode.editor.Editor;
import com.zenvalin.barcode.editor.EditorCalendarEvent;
import com.zenvalin.barcode.editor.EditorContactInfo;
import com.zenvalin.barcode.editor.EditorDriverLicense;
import com.zenvalin.barcode.editor.EditorEmail;
import com.zenvalin.barcode.editor.EditorGeopoint;
import com.zenvalin.barcode.editor.EditorPhone;
import com.zenvalin.barcode.editor.EditorRawValue;
import com.zenvalin.barcode.editor.EditorSms;
import com.zenvalin.barcode.editor.EditorUnknownValue;
import com.zenvalin.barcode.editor.EditorUrl;
import com.zenvalin.barcode.editor.EditorWifi;
import com.zenvalin.barcode.string.StringCalendarEvent;
import com.zenvalin.barcode.string.StringContactInfo;
import com.zenvalin.barcode.string.StringDriverLicense;
import com.zenvalin.barcode.string.StringEmail;
import com.zenvalin.barcode.string.StringGeopoint;
import com.zenvalin.barcode.string.StringPhone;
import com.zenvalin.barcode.string.StringProvider;
import com.zenvalin.barcode.string.StringRawValue;
import com.zenvalin.barcode.string.StringSms;
import com.zenvalin.barcode.string.StringUnknownValue;
import com.zenvalin.barcode.string.StringUrl;
import com.zenvalin.barcode.string.StringWifi;
import com.zenvalin.barcodelib.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeUtil {

    /**
     * Source of the content resolver, the cache directory and the resources used by the instance
     * methods.
     */
    private final Activity activity;

    /**
     * Static, so one detector is shared by every instance and every loader thread; it is built
     * only through initDetector.
     */
    private static BarcodeDetector detector;
    private String lastError;

    public BarcodeUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * createBitmap applies the matrix and sizes the result to the rotated bounds, so a 640x480
     * source rotated by 90 comes back as 480x640; passing true turns on filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The stamp has one-second resolution: two calls within the same second return the same name,
     * so saving under it would overwrite the earlier file.
     */
    public static String createNextImageName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return timeStamp + ".jpg";
    }

    /**
     * The string is treated as a filesystem path and ctx is not used. decodeFile returns null for
     * data it cannot decode, and catching Throwable also turns errors such as OutOfMemoryError
     * into a null result.
     */
    public static Bitmap decodeBitmapUri(Context ctx, String uri) {
        try {
            return BitmapFactory.decodeFile(uri);
        } catch (Throwable e) {
            Log.e("PBTEST", "decodeBitmapUri failed", e);
        }
        return null;
    }

    /**
     * Placeholder for images with no detections; UNKNOWN_TYPE as valueFormat steers both factory
     * switches to their unknown-value classes.
     */
    public static Barcode createUnknownBarcode() {
        Barcode result = new Barcode();
        result.valueFormat = UNKNOWN_TYPE;
        result.rawValue = "Ddd";
        return result;
    }

    /**
     * Any valueFormat not listed, for example ISBN, falls through to EditorRawValue along with
     * TEXT and PRODUCT.
     */
    public static Editor getEditor(Barcode barcode) {
        switch (barcode.valueFormat) {
            case Barcode.EMAIL:
                return new EditorEmail();
            case Barcode.CALENDAR_EVENT:
                return new EditorCalendarEvent();
            case Barcode.CONTACT_INFO:
                return new EditorContactInfo();
            case Barcode.DRIVER_LICENSE:
                return new EditorDriverLicense();
            case Barcode.GEO:
                return new EditorGeopoint();
            case Barcode.PHONE:
                return new EditorPhone();
            case Barcode.SMS:
                return new EditorSms();
            case Barcode.URL:
                return new EditorUrl();
            case Barcode.WIFI:
                return new EditorWifi();
            case UNKNOWN_TYPE:
                return new EditorUnknownValue();
            case Barcode.TEXT:
            case Barcode.PRODUCT:
            default:
                return new EditorRawValue();
        }
    }

    /**
     * Mirrors the switch in getEditor case for case, so a format added to one should be added to
     * the other to keep the editor and string classes paired.
     */
    public static StringProvider getStringProvider(Barcode barcode, Activity activity) {
        switch (barcode.valueFormat) {
            case Barcode.EMAIL:
                return new StringEmail(barcode, activity);
            case Barcode.CALENDAR_EVENT:
                return new StringCalendarEvent(barcode, activity);
            case Barcode.CONTACT_INFO:
                return new StringContactInfo(barcode, activity);
            case Barcode.DRIVER_LICENSE:
                return new StringDriverLicense(barcode, activity);
            case Barcode.GEO:
                return new StringGeopoint(barcode, activity);
            case Barcode.PHONE:
                return new StringPhone(barcode, activity);
            case Barcode.SMS:
                return new StringSms(barcode, activity);
            case Barcode.URL:
                return new StringUrl(barcode, activity);
            case Barcode.WIFI:
                return new StringWifi(barcode, activity);
            case UNKNOWN_TYPE:
                return new StringUnknownValue(barcode, activity);
            case Barcode.TEXT:
            case Barcode.PRODUCT:
            default:
                return new StringRawValue(barcode, activity);
        }
    }

    /**
     * The middle name is used only when non-empty: first "A", middle "B", last "C" gives "A B C";
     * an empty middle gives "A C".
     */
    public static String formatPersonName(Barcode.PersonName personName) {
        if (personName == null)
            return null;

        String result = null;
        if (personName.middle != null && personName.middle.length() > 0) {
            result = personName.first + " " + personName.middle + " " + personName.last;
        } else {
            result = personName.first + " " + personName.last;
        }
        return result;
    }

    /**
     * Pads single digits only: 7 gives "07", 12 stays "12", and a four-digit year is unchanged.
     */
    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Separator used by the list formatters: a newline, a single space, then another newline.
     */
    private static final String NEW_LINE_CHAR = "\n \n";

    /**
     * Static synchronized locks the class, so loader threads running at the same time still build
     * at most one detector; the builder is given the application context, not the activity itself.
     */
    private static synchronized void initDetector(Activity activity) {
        if (detector == null) {
            detector = new BarcodeDetector.Builder(activity.getApplicationContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        }
    }

    /**
     * Path-to-detections cache written by the loader thread and read from callers, hence the
     * synchronized wrapper.
     */
    private static final Map<String, List<Barcode>> filename2Barcode = Collections.synchronizedMap(new HashMap<>());

    /**
     * Because loadBarcode adds a placeholder when nothing is detected, an empty list here normally
     * means the path has not been loaded yet.
     */
    public static List<Barcode> getBarcode(String key) {
        if (filename2Barcode.containsKey(key)) {
            return filename2Barcode.get(key);
        }
        return new ArrayList<>();
    }

    /**
     * Returns full paths of cache files, skipping any whose path ends with the current-image name;
     * order is whatever File.listFiles returns.
     */
    public static List<String> listFiles(Activity activity) {
        List<String> result = new ArrayList<>();
        try {
            File files[] = activity.getExternalCacheDir().listFiles();
            // File.listFiles returns null when the path is not a directory or an I/O error occurs.
            if (files != null) {
                for (File file : files) {
                    if (!file.getPath().endsWith(PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME)) {
                        result.add(file.getPath());
                    }
                }
            }
        } catch (final Exception e) {
            // Failures, including a null cache directory, end up here and return whatever was
            // collected so far. The toast is posted, since callers list on worker threads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "listFilesAsync failed" + e, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return result;
    }

    /**
     * Volatile so a thread polling the flag sees the write made by the loader thread.
     */
    public static volatile boolean barcodeLoaded = false;

    /**
     * Each call starts a new thread; paths already in the map are skipped, so a repeat call only
     * decodes files added since.
     */
    public static void loadAllBarcodesAsync(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> files = listFiles(activity);
                try {
                    for (String file : files) {
                        // Stops decoding once the activity is finishing or destroyed; the break
                        // still reaches the line that sets barcodeLoaded, so the flag can be true
                        // with only some files loaded.
                        if (!activity.isDestroyed() && !activity.isFinishing()) {
                            if (!filename2Barcode.containsKey(file)) {
                                filename2Barcode.put(file, loadBarcode(file, activity));
                            }
                        } else {
                            break;
                        }
                    }
                    // Any exception thrown in the loop is swallowed below and leaves the flag
                    // unchanged.
                    barcodeLoaded = true;
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Decodes the path, ensures the detector exists, and runs detection only when the bitmap
     * decoded and isOperational reports the detector's dependencies are available; otherwise the
     * array stays empty.
     */
    public static List<Barcode> loadBarcode(String uri, Activity activity) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Bitmap bitmap = decodeBitmapUri(activity, uri);
            initDetector(activity);
            if (detector != null && detector.isOperational() && bitmap != null) {
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                barcodes = detector.detect(frame);
            }
        } catch (Exception e) {
            Log.e("PBTEST", "decodeAsync failed", e);
        }

        // An empty result becomes one placeholder, so each path stored by the loader maps to a
        // non-empty list.
        if (barcodes.size() == 0) {
            barcodes.append(0, createUnknownBarcode());
        }
        return asList(barcodes);
    }

    /**
     * SparseArray keeps keys sorted, so values come out in ascending key order and the keys are
     * dropped; null in gives null out.
     */
    public static <C> List<C> asList(SparseArray<C> sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        List<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            arrayList.add(sparseArray.valueAt(i));
        }
        return arrayList;
    }

    /**
     * copy yields a mutable ARGB_8888 bitmap that callers can draw on. If the stream cannot be
     * opened or decodeStream returns null, the copy call throws, and the bundled empty drawable is
     * returned instead.
     */
    public Bitmap decodeBitmapUri(Uri uri) {
        try {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Throwable e) {
            Log.e("PBTEST", "decodeBitmapUri", e);
            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty);
        }
    }

    /**
     * Always writes to the fixed current-image name, replacing the previous image; listFiles skips
     * that name, so this image is never picked up by the loader.
     */
    public void saveBitmap(Bitmap bitmap) {
        try {
            File mediaFile = new File(activity.getExternalCacheDir(), PermissionRequestAcronyms.CURRENT_IMAGE_FILE_NAME);
            mediaFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the whole image is compressed into memory
            // before the file is opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapData = bos.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                fos.write(bitmapData);
                fos.flush();
            }
        } catch (Exception e) {
            Log.e("PBTEST", "PBTEST", e);
        }
    }

    /**
     * Same as saveBitmap(Bitmap) but under a caller-chosen name, which listFiles will return and
     * the loader will decode.
     */
    public void saveBitmap(Bitmap bitmap, String filename) {
        try {
            File mediaFile = new File(activity.getExternalCacheDir(), filename);
            mediaFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapData = bos.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                fos.write(bitmapData);
                fos.flush();
            }
        } catch (Exception e) {
            Log.e("PBTEST", "PBTEST", e);
        }
    }

    /**
     * The separator goes before every entry except the first, so two addresses give "a\n \nb"; a
     * null entry adds an empty string but still gets its separator.
     */
    public static String formatAddresses(Barcode.Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return "";
        }
        StringBuffer result = null;
        for (Barcode.Address address : addresses) {
            if (result == null) {
                result = new StringBuffer();
            } else {
                result.append(NEW_LINE_CHAR);
            }
            result.append(formatAddress(address));
        }
        return result.toString();
    }

    /**
     * A null line is skipped but the comma for the next line is still added once the builder holds
     * text: ["x", null, "y"] gives "x, , y", while [null, "x"] gives "x".
     */
    private static String formatAddress(Barcode.Address address) {
        if (address == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.addressLines.length; i++) {
            if (sb.length() > 0) sb.append(", ");
            if (address.addressLines[i] != null) {
                sb.append(address.addressLines[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Same joining scheme as formatAddresses, one address per email.
     */
    public static String formatEmails(Barcode.Email[] emails) {
        if (emails == null || emails.length == 0) {
            return "";
        }
        StringBuffer result = null;
        for (Barcode.Email email : emails) {
            if (result == null) {
                result = new StringBuffer();
            } else {
                result.append(NEW_LINE_CHAR);
            }
            result.append(formatEmail(email));
        }
        return result.toString();
    }

    private static String formatEmail(Barcode.Email email) {
        if (email == null)
            return "";
        return email.address;
    }

    /**
     * Same joining scheme as formatAddresses, one number per phone.
     */
    public static String formatPhones(Barcode.Phone[] phones) {
        if (phones == null || phones.length == 0) {
            return "";
        }
        StringBuffer result = null;
        for (Barcode.Phone phone : phones) {
            if (result == null) {
                result = new StringBuffer();
            } else {
                result.append(NEW_LINE_CHAR);
            }
            result.append(formatPhone(phone));
        }
        return result.toString();
    }

    private static String formatPhone(Barcode.Phone phone) {
        if (phone == null)
            return "";
        return phone.number;
    }

    /**
     * A null entry still takes a separator: ["a", null, "b"] gives "a\n \n\n \nb".
     */
    public static String formatString(String[] stringList) {
        if (stringList == null || stringList.length == 0) {
            return "";
        }
        StringBuffer result = null;
        for (String str : stringList) {
            if (result == null) {
                result = new StringBuffer();
            } else {
                result.append(NEW_LINE_CHAR);
            }
            if (str != null) {
                result.append(str);
            }
        }
        return result.toString();
    }

    /**
     * A year of -1 is treated as no date and gives null. Otherwise fields are padded and joined:
     * day 3, month 9, hours 8, minutes 5 give "03/09/<year> 08:05".
     */
    public static String formatDate(Barcode.CalendarDateTime dateTime) {
        if (dateTime == null)
            return null;
        if (dateTime.year == -1) {
            return null;
        } else {
            return twoDigits(dateTime.day) + "/" + twoDigits(dateTime.month) + "/" + twoDigits(dateTime.year) + " " + twoDigits(dateTime.hours) + ":" + twoDigits(dateTime.minutes);
        }
    }

    /**
     * Codes 0 to 4 map to resource strings; any other value, negatives included, gives the same
     * unknown string as 0.
     */
    public String resolveAddressType(int type) {
        String result;
        switch (type) {
            case 0:
                result = activity.getString(R.string.unknown);
                break;
            case 1:
                result = activity.getString(R.string.work);
                break;
            case 2:
                result = activity.getString(R.string.home);
                break;
            case 3:
                result = activity.getString(R.string.fax);
                break;
            case 4:
                result = activity.getString(R.string.mobile);
                break;
            default:
                result = activity.getString(R.string.unknown);
        }
        return result;
    }

    /**
     * A null barcode gives "raw". ISBN, PRODUCT and TEXT are value formats; the symbologies after
     * them are barcode formats. Anything else gives "UNKNOWN".
     */
    public static String getRawValueType(Barcode barcode) {
        if (barcode == null) {
            return "raw";
        }
        // valueFormat is checked first, so a barcode with PRODUCT value format and EAN_13
        // symbology returns "PRODUCT"; the format switch is reached only for other value formats.
        switch (barcode.valueFormat) {
            case Barcode.ISBN:
                return "ISBN";
            case Barcode.PRODUCT:
                return "PRODUCT";
            case Barcode.TEXT:
                return "TEXT";
        }
        switch (barcode.format) {
            case Barcode.EAN_13:
                return "EAN_13";
            case Barcode.EAN_8:
                return "EAN_8";
            case Barcode.ITF:
                return "ITF";
            case Barcode.UPC_A:
                return "UPC_A";
            case Barcode.UPC_E:
                return "UPC_E";
            case Barcode.PDF417:
                return "PDF417";
            case Barcode.AZTEC:
                return "AZTEC";
        }
        return "UNKNOWN";
    }

    /**
     * Marker valueFormat shared by createUnknownBarcode and the cases in getEditor and
     * getStringProvider; changing it here changes all of them together.
     */
    private static final int UNKNOWN_TYPE = -12345;
}
