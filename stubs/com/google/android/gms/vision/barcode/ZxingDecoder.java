// Part of the stand-in for the Mobile Vision API's BarcodeDetector: the ZXing decoding core, from a
// luminance source to Barcode objects with ids (play-services-vision is never operational without
// the Play services app).
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class ZxingDecoder {

    /** Barcode format flags and the ZXing formats they stand for, in the same order. */
    private static final int[] FLAGS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93,
            Barcode.CODABAR, Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF,
            Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private final boolean wantsQr;
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private int nextId;

    /** formats: Barcode format flags ORed together; 0 (or no known flag) for all. */
    ZxingDecoder(int formats) {
        List<BarcodeFormat> possible = new ArrayList<BarcodeFormat>();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((formats & FLAGS[i]) != 0) {
                possible.add(ZXING_FORMATS[i]);
            }
        }
        if (possible.isEmpty()) {
            for (BarcodeFormat f : ZXING_FORMATS) {
                possible.add(f);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        wantsQr = possible.contains(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** Every barcode in the picture, by id, in the order found. Safe to call from any thread. */
    Map<Integer, Barcode> decode(LuminanceSource source) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result[] results = decodeAll(bitmap);
        if (results.length == 0) {
            bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
            results = decodeAll(bitmap);
        }
        Map<Integer, Barcode> found = new LinkedHashMap<Integer, Barcode>();
        for (Result result : results) {
            Barcode barcode = toBarcode(result);
            // Two copies of the same code in one picture come back as a single Barcode, because
            // addNew drops a result whose format and text are already present and the id key is
            // built from format and value alone; the public detector reports each copy as its own
            // item.
            found.put(idFor(barcode.format + ":" + barcode.rawValue), barcode);
        }
        return found;
    }

    private synchronized int idFor(String key) {
        Integer id = ids.get(key);
        if (id == null) {
            id = nextId++;
            ids.put(key, id);
        }
        return id;
    }

    /**
     * QRCodeMultiReader finds several QR codes even when a single-code search would mix up their
     * finder patterns; GenericMultipleBarcodeReader finds the rest (and QR codes again). A code
     * found twice is kept once.
     */
    private Result[] decodeAll(BinaryBitmap bitmap) {
        List<Result> all = new ArrayList<Result>();
        // New readers each time: they keep state, and detect may run on several threads at once.
        if (wantsQr) {
            addNew(all, decodeMultiple(new QRCodeMultiReader(), bitmap));
        }
        addNew(all, decodeMultiple(new GenericMultipleBarcodeReader(new MultiFormatReader()), bitmap));
        return all.toArray(new Result[all.size()]);
    }

    private Result[] decodeMultiple(MultipleBarcodeReader reader, BinaryBitmap bitmap) {
        try {
            return reader.decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            return new Result[0];
        }
    }

    private static void addNew(List<Result> all, Result[] results) {
        for (Result r : results) {
            boolean seen = false;
            for (Result old : all) {
                seen |= old.getBarcodeFormat() == r.getBarcodeFormat() && old.getText().equals(r.getText());
            }
            if (!seen) {
                all.add(r);
            }
        }
    }

    private static Barcode toBarcode(Result result) {
        Barcode b = new Barcode();
        b.rawValue = result.getText();
        // displayValue is always the raw text here, whereas the public detector can give a
        // shorter, user-friendly form that differs from rawValue.
        b.displayValue = result.getText();
        b.format = toFlag(result.getBarcodeFormat());
        b.cornerPoints = corners(result.getResultPoints());
        parseValue(b, ResultParser.parseResult(result));
        return b;
    }

    private static int toFlag(BarcodeFormat format) {
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == format) {
                return FLAGS[i];
            }
        }
        return Barcode.ALL_FORMATS;
    }

    /**
     * Four corners clockwise from top-left of the box around ZXing's points, widened by a sixth of
     * its size: ZXing gives the QR finder centres, or the two ends of a 1D code's scan line.
     */
    private static Point[] corners(ResultPoint[] points) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points == null ? new ResultPoint[0] : points) {
            if (p != null) {
                left = Math.min(left, p.getX());
                top = Math.min(top, p.getY());
                right = Math.max(right, p.getX());
                bottom = Math.max(bottom, p.getY());
            }
        }
        if (left > right) {
            return null;
        }
        float pad = Math.max(8f, Math.max(right - left, bottom - top) / 6f);
        // The result is always an axis-aligned rectangle, so a tilted code gets a box around it;
        // the public detector reports the code's own four corners, which follow its rotation.
        return new Point[]{point(left - pad, top - pad), point(right + pad, top - pad),
                point(right + pad, bottom + pad), point(left - pad, bottom + pad)};
    }

    private static Point point(float x, float y) {
        return new Point(Math.round(x), Math.round(y));
    }

    /** Sets valueFormat and the matching structured field from ZXing's parsed result. */
    private static void parseValue(Barcode b, ParsedResult parsed) {
        if (parsed instanceof AddressBookParsedResult) {
            b.valueFormat = Barcode.CONTACT_INFO;
            b.contactInfo = contactInfo((AddressBookParsedResult) parsed);
        } else if (parsed instanceof EmailAddressParsedResult) {
            EmailAddressParsedResult r = (EmailAddressParsedResult) parsed;
            b.valueFormat = Barcode.EMAIL;
            b.email = new Barcode.Email();
            b.email.type = Barcode.Email.UNKNOWN;
            b.email.address = first(r.getTos());
            b.email.subject = r.getSubject();
            b.email.body = r.getBody();
        } else if (parsed instanceof ISBNParsedResult) {
            b.valueFormat = Barcode.ISBN;
        } else if (parsed instanceof TelParsedResult) {
            b.valueFormat = Barcode.PHONE;
            b.phone = new Barcode.Phone();
            b.phone.type = Barcode.Phone.UNKNOWN;
            b.phone.number = ((TelParsedResult) parsed).getNumber();
        } else if (parsed instanceof ProductParsedResult) {
            b.valueFormat = Barcode.PRODUCT;
        } else if (parsed instanceof SMSParsedResult) {
            SMSParsedResult r = (SMSParsedResult) parsed;
            b.valueFormat = Barcode.SMS;
            b.sms = new Barcode.Sms();
            b.sms.phoneNumber = join(r.getNumbers(), ",");
            b.sms.message = r.getBody();
        } else if (parsed instanceof URIParsedResult) {
            URIParsedResult r = (URIParsedResult) parsed;
            b.valueFormat = Barcode.URL;
            b.url = new Barcode.UrlBookmark();
            b.url.url = r.getURI();
            b.url.title = r.getTitle();
        } else if (parsed instanceof WifiParsedResult) {
            WifiParsedResult r = (WifiParsedResult) parsed;
            b.valueFormat = Barcode.WIFI;
            b.wifi = new Barcode.WiFi();
            b.wifi.ssid = r.getSsid();
            b.wifi.password = r.getPassword();
            b.wifi.encryptionType = encryption(r.getNetworkEncryption());
        } else if (parsed instanceof GeoParsedResult) {
            GeoParsedResult r = (GeoParsedResult) parsed;
            b.valueFormat = Barcode.GEO;
            b.geoPoint = new Barcode.GeoPoint();
            b.geoPoint.lat = r.getLatitude();
            b.geoPoint.lng = r.getLongitude();
        } else if (parsed instanceof CalendarParsedResult) {
            CalendarParsedResult r = (CalendarParsedResult) parsed;
            b.valueFormat = Barcode.CALENDAR_EVENT;
            b.calendarEvent = new Barcode.CalendarEvent();
            b.calendarEvent.summary = r.getSummary();
            b.calendarEvent.description = r.getDescription();
            b.calendarEvent.location = r.getLocation();
            // status is never set, so it stays null even when the event carries one.
            b.calendarEvent.organizer = r.getOrganizer();
            b.calendarEvent.start = dateTime(r.getStartTimestamp(), r.isStartAllDay());
            b.calendarEvent.end = dateTime(r.getEndTimestamp(), r.isEndAllDay());
        } else {
            // No branch yields DRIVER_LICENSE. An AAMVA licence PDF417, which the public detector
            // parses into driverLicense, lands here as TEXT with only rawValue and displayValue
            // set.
            b.valueFormat = Barcode.TEXT;
        }
    }

    private static Barcode.ContactInfo contactInfo(AddressBookParsedResult r) {
        Barcode.ContactInfo c = new Barcode.ContactInfo();
        c.name = personName(first(r.getNames()));
        c.organization = r.getOrg();
        c.title = r.getTitle();
        String[] numbers = r.getPhoneNumbers();
        if (numbers != null) {
            c.phones = new Barcode.Phone[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                c.phones[i] = new Barcode.Phone();
                c.phones[i].number = numbers[i];
                c.phones[i].type = phoneType(at(r.getPhoneTypes(), i));
            }
        }
        String[] emails = r.getEmails();
        if (emails != null) {
            c.emails = new Barcode.Email[emails.length];
            for (int i = 0; i < emails.length; i++) {
                c.emails[i] = new Barcode.Email();
                c.emails[i].address = emails[i];
                c.emails[i].type = placeType(at(r.getEmailTypes(), i));
            }
        }
        String[] addresses = r.getAddresses();
        if (addresses != null) {
            c.addresses = new Barcode.Address[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                c.addresses[i] = new Barcode.Address();
                c.addresses[i].addressLines = lines(addresses[i]);
                c.addresses[i].type = placeType(at(r.getAddressTypes(), i));
            }
        }
        c.urls = r.getURLs();
        return c;
    }

    /**
     * ZXing gives the name as "First [Middle...] Last": the first word is the first name, the last
     * word the last name.
     */
    private static Barcode.PersonName personName(String formatted) {
        Barcode.PersonName n = new Barcode.PersonName();
        n.formattedName = formatted;
        // first, middle and last are split from the formatted name rather than read from separate
        // name parts. prefix, suffix and pronunciation, which the public class can carry, always
        // stay null here.
        String[] words = formatted == null ? new String[0] : formatted.trim().split("\\s+");
        n.first = words.length > 0 ? words[0] : "";
        n.last = words.length > 1 ? words[words.length - 1] : "";
        StringBuilder middle = new StringBuilder();
        for (int i = 1; i < words.length - 1; i++) {
            middle.append(middle.length() > 0 ? " " : "").append(words[i]);
        }
        n.middle = middle.toString();
        return n;
    }

    private static int phoneType(String type) {
        String t = type == null ? "" : type.toUpperCase(Locale.ROOT);
        if (t.contains("FAX")) {
            return Barcode.Phone.FAX;
        }
        if (t.contains("CELL") || t.contains("MOBILE")) {
            return Barcode.Phone.MOBILE;
        }
        return placeType(type);
    }

    /** WORK, HOME or UNKNOWN (the same numbers for Phone, Email and Address). */
    private static int placeType(String type) {
        String t = type == null ? "" : type.toUpperCase(Locale.ROOT);
        if (t.contains("WORK")) {
            return Barcode.Address.WORK;
        }
        if (t.contains("HOME")) {
            return Barcode.Address.HOME;
        }
        return Barcode.Address.UNKNOWN;
    }

    private static int encryption(String type) {
        String t = type == null ? "" : type.trim().toUpperCase(Locale.ROOT);
        if (t.startsWith("WPA") || t.equals("SAE")) {
            return Barcode.WiFi.WPA;
        }
        if (t.equals("WEP")) {
            return Barcode.WiFi.WEP;
        }
        return Barcode.WiFi.OPEN;
    }

    /**
     * The date's fields in local time, or as the date itself for an all-day value (ZXing reads
     * those as UTC midnight). Year -1 when absent.
     */
    private static Barcode.CalendarDateTime dateTime(long timestamp, boolean allDay) {
        if (timestamp == -1) {
            return new Barcode.CalendarDateTime(-1, -1, -1, -1, -1, -1, false, null);
        }
        Calendar c = Calendar.getInstance(allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        c.setTimeInMillis(timestamp);
        // isUtc is always false and rawValue always null in this stub, while the public class
        // gives the event's own UTC flag and raw date text.
        return new Barcode.CalendarDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), false, null);
    }

    private static String[] lines(String address) {
        List<String> lines = new ArrayList<String>();
        for (String line : address.split("[\\r\\n]+")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    private static String first(String[] values) {
        return values != null && values.length > 0 ? values[0] : null;
    }

    private static String at(String[] values, int i) {
        return values != null && i < values.length && values[i] != null ? values[i].trim() : null;
    }

    private static String join(String[] values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(sb.length() > 0 ? separator : "").append(v);
        }
        return sb.toString();
    }
}
