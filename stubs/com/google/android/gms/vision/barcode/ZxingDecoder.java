// Part of the stand-in for the Mobile Vision API's BarcodeDetector: the ZXing decoding core, from a
// luminance source to Barcode objects with ids (play-services-vision is never operational without
// the Play services app). Kept free of android.graphics bitmaps so a plain JVM can test it.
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
import com.google.zxing.common.BitMatrix;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Ids handed out so far, by format and value; cleared when it grows past this. */
    private static final int MAX_REMEMBERED_IDS = 10000;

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
        Map<String, Integer> seenHere = new HashMap<String, Integer>();
        for (Result result : results) {
            Barcode barcode = toBarcode(result, blackMatrix(bitmap));
            String key = barcode.format + ":" + barcode.rawValue;
            Integer n = seenHere.get(key);
            seenHere.put(key, n == null ? 1 : n + 1);
            found.put(idFor(n == null ? key : key + "#" + n), barcode);
        }
        return found;
    }

    private synchronized int idFor(String key) {
        Integer id = ids.get(key);
        if (id == null) {
            if (ids.size() >= MAX_REMEMBERED_IDS) {
                ids.clear();
            }
            id = nextId++;
            ids.put(key, id);
        }
        return id;
    }

    /**
     * QRCodeMultiReader finds several QR codes even when a single-code search would mix up their
     * finder patterns; GenericMultipleBarcodeReader finds the rest (and QR codes again). A code
     * found twice at the same place is kept once.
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
                seen |= old.getBarcodeFormat() == r.getBarcodeFormat() && old.getText().equals(r.getText())
                        && samePlace(old.getResultPoints(), r.getResultPoints());
            }
            if (!seen) {
                all.add(r);
            }
        }
    }

    /** Whether the centres of two point sets lie within half the first set's span of each other. */
    private static boolean samePlace(ResultPoint[] a, ResultPoint[] b) {
        float[] ca = centre(a), cb = centre(b);
        if (ca == null || cb == null) {
            return true;
        }
        float span = 0f;
        for (ResultPoint p : a) {
            if (p != null) {
                span = Math.max(span, Math.abs(p.getX() - ca[0]) + Math.abs(p.getY() - ca[1]));
            }
        }
        return Math.abs(ca[0] - cb[0]) + Math.abs(ca[1] - cb[1]) <= Math.max(span, 8f);
    }

    private static float[] centre(ResultPoint[] points) {
        float x = 0f, y = 0f;
        int n = 0;
        for (ResultPoint p : points == null ? new ResultPoint[0] : points) {
            if (p != null) {
                x += p.getX();
                y += p.getY();
                n++;
            }
        }
        return n == 0 ? null : new float[]{x / n, y / n};
    }

    private static BitMatrix blackMatrix(BinaryBitmap bitmap) {
        try {
            return bitmap.getBlackMatrix();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** image: the black-and-white picture the result came from (may be null). */
    private static Barcode toBarcode(Result result, BitMatrix image) {
        Barcode b = new Barcode();
        b.rawValue = result.getText();
        b.displayValue = result.getText();
        b.format = toFlag(result.getBarcodeFormat());
        b.cornerPoints = corners(result.getResultPoints(), result.getBarcodeFormat(), image);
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

    /** Four corners clockwise from top-left (as far as ZXing's points tell), or null. */
    private static Point[] corners(ResultPoint[] points, BarcodeFormat format, BitMatrix image) {
        List<ResultPoint> pts = new ArrayList<ResultPoint>();
        if (points != null) {
            for (ResultPoint p : points) {
                if (p != null) {
                    pts.add(p);
                }
            }
        }
        if (pts.isEmpty()) {
            return null;
        }
        if (format == BarcodeFormat.QR_CODE && pts.size() >= 3) {
            return qrCorners(pts.get(0), pts.get(1), pts.get(2), image);
        }
        if (pts.size() >= 3) {
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (ResultPoint p : pts) {
                left = Math.min(left, p.getX());
                top = Math.min(top, p.getY());
                right = Math.max(right, p.getX());
                bottom = Math.max(bottom, p.getY());
            }
            return new Point[]{point(left, top), point(right, top), point(right, bottom), point(left, bottom)};
        }
        // A 1D code: the two ends of the scanned line. Give the box some height across that line.
        ResultPoint a = pts.get(0), c = pts.size() > 1 ? pts.get(1) : pts.get(0);
        if (a.getX() > c.getX()) {
            ResultPoint t = a;
            a = c;
            c = t;
        }
        float dx = c.getX() - a.getX(), dy = c.getY() - a.getY();
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float half = Math.max(length * 0.25f, 8f);
        if (length < 1f) {
            return new Point[]{point(a.getX() - half, a.getY() - half), point(a.getX() + half, a.getY() - half),
                    point(a.getX() + half, a.getY() + half), point(a.getX() - half, a.getY() + half)};
        }
        float nx = -dy / length * half, ny = dx / length * half;
        return new Point[]{point(a.getX() - nx, a.getY() - ny), point(c.getX() - nx, c.getY() - ny),
                point(c.getX() + nx, c.getY() + ny), point(a.getX() + nx, a.getY() + ny)};
    }

    /**
     * ZXing gives the finder pattern centres (bottom-left, top-left, top-right). The fourth corner
     * completes the parallelogram, and each corner moves out to the finder pattern's outer edge,
     * measured in the picture (3.5 modules from the centre).
     */
    private static Point[] qrCorners(ResultPoint bl, ResultPoint tl, ResultPoint tr, BitMatrix image) {
        float ux = tr.getX() - tl.getX(), uy = tr.getY() - tl.getY();
        float vx = bl.getX() - tl.getX(), vy = bl.getY() - tl.getY();
        float ul = (float) Math.sqrt(ux * ux + uy * uy), vl = (float) Math.sqrt(vx * vx + vy * vy);
        if (ul < 1f || vl < 1f) {
            return new Point[]{point(tl.getX(), tl.getY()), point(tr.getX(), tr.getY()), point(bl.getX(), bl.getY())};
        }
        ux /= ul;
        uy /= ul;
        vx /= vl;
        vy /= vl;
        float sum = 0f;
        int n = 0;
        float[] edges = {finderEdge(image, tl, -ux, -uy), finderEdge(image, tl, -vx, -vy),
                finderEdge(image, tr, ux, uy), finderEdge(image, bl, vx, vy)};
        for (float e : edges) {
            if (e > 0f) {
                sum += e;
                n++;
            }
        }
        // Unmeasured: assume a small code (about 29 modules, 22 between the finder centres).
        float e = n > 0 ? sum / n : ul * 3.5f / 22f;
        float brx = tr.getX() + bl.getX() - tl.getX(), bry = tr.getY() + bl.getY() - tl.getY();
        return new Point[]{point(tl.getX() - e * (ux + vx), tl.getY() - e * (uy + vy)),
                point(tr.getX() + e * (ux - vx), tr.getY() + e * (uy - vy)),
                point(brx + e * (ux + vx), bry + e * (uy + vy)),
                point(bl.getX() - e * (ux - vx), bl.getY() - e * (uy - vy))};
    }

    /**
     * Distance from a finder pattern's centre to its outer edge, walking one way across it
     * (black core, white ring, black ring); 0 when the picture does not show it.
     */
    private static float finderEdge(BitMatrix image, ResultPoint centre, float dx, float dy) {
        if (image == null) {
            return 0f;
        }
        boolean black = true;
        int changes = 0;
        for (int step = 1; step < 1000; step++) {
            int x = Math.round(centre.getX() + dx * step), y = Math.round(centre.getY() + dy * step);
            if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
                return 0f;
            }
            if (image.get(x, y) != black) {
                black = !black;
                if (++changes == 3) {
                    return step;
                }
            }
        }
        return 0f;
    }

    private static Point point(float x, float y) {
        return new Point(Math.round(x), Math.round(y));
    }

    /** Sets valueFormat and the matching structured field from ZXing's parsed result. */
    private static void parseValue(Barcode b, ParsedResult parsed) {
        if (parsed instanceof AddressBookParsedResult) {
            b.valueFormat = Barcode.CONTACT_INFO;
            b.contactInfo = contactInfo((AddressBookParsedResult) parsed, b.rawValue);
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
            b.calendarEvent.organizer = r.getOrganizer();
            b.calendarEvent.start = dateTime(r.getStartTimestamp(), r.isStartAllDay(), vEventValue(b.rawValue, "DTSTART"));
            b.calendarEvent.end = dateTime(r.getEndTimestamp(), r.isEndAllDay(), vEventValue(b.rawValue, "DTEND"));
        } else {
            b.valueFormat = Barcode.TEXT;
        }
    }

    private static Barcode.ContactInfo contactInfo(AddressBookParsedResult r, String text) {
        Barcode.ContactInfo c = new Barcode.ContactInfo();
        c.name = personName(first(r.getNames()), r.getPronunciation(), text);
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

    private static final Pattern VCARD_N = Pattern.compile("(?im)^N(?:;[^:\\r\\n]*)?:([^\\r\\n]*)");
    private static final Pattern MECARD_N = Pattern.compile("(?i)^MECARD:(?:.*?;)?N:([^;]*)");

    /**
     * The parts come from the vCard N (last;first;middle;prefix;suffix) or MECARD N (last,first)
     * field when there is one, else from splitting the formatted name "First [Middle...] Last" at
     * spaces. Parts not given are empty strings.
     */
    private static Barcode.PersonName personName(String formatted, String pronunciation, String text) {
        Barcode.PersonName n = new Barcode.PersonName();
        n.formattedName = formatted;
        n.pronunciation = pronunciation;
        String[] parts;
        Matcher vcard = VCARD_N.matcher(text);
        Matcher mecard = MECARD_N.matcher(text);
        if (vcard.find()) {
            parts = vcard.group(1).split(";", -1);
        } else if (mecard.find()) {
            parts = mecard.group(1).split(",", -1);
        } else {
            String[] words = formatted == null ? new String[0] : formatted.trim().split("\\s+");
            StringBuilder middle = new StringBuilder();
            for (int i = 1; i < words.length - 1; i++) {
                middle.append(middle.length() > 0 ? " " : "").append(words[i]);
            }
            parts = new String[]{words.length > 1 ? words[words.length - 1] : "",
                    words.length > 0 ? words[0] : "", middle.toString()};
        }
        n.last = at(parts, 0, "");
        n.first = at(parts, 1, "");
        n.middle = at(parts, 2, "");
        n.prefix = at(parts, 3, "");
        n.suffix = at(parts, 4, "");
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
     * The date's fields: in UTC when the raw value ends in Z, as the date itself for an all-day
     * value (ZXing reads those as UTC midnight), else in local time. Year -1 when absent.
     */
    private static Barcode.CalendarDateTime dateTime(long timestamp, boolean allDay, String raw) {
        if (timestamp == -1) {
            return new Barcode.CalendarDateTime(-1, -1, -1, -1, -1, -1, false, raw);
        }
        boolean utc = raw != null && raw.toUpperCase(Locale.ROOT).endsWith("Z");
        Calendar c = Calendar.getInstance(utc || allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        c.setTimeInMillis(timestamp);
        return new Barcode.CalendarDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), utc, raw);
    }

    /** The value of a VEVENT property such as DTSTART, as written; null when absent. */
    private static String vEventValue(String text, String property) {
        Matcher m = Pattern.compile("(?im)^" + property + "(?:;[^:\\r\\n]*)?:([^\\r\\n]*)").matcher(text);
        return m.find() ? m.group(1).trim() : null;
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
        return at(values, i, null);
    }

    private static String at(String[] values, int i, String otherwise) {
        return values != null && i < values.length && values[i] != null ? values[i].trim() : otherwise;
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
