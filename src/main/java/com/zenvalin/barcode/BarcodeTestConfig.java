/*
 * Builds sample Vision API Barcode results, one per value format, and holds a few static switches.
 * Each show method creates a fresh Barcode, sets valueFormat and fills only the sub-object
 * matching that format, leaving the other typed fields at their defaults. Code that switches on
 * valueFormat therefore finds data in the field it expects. The methods share no state, so they
 * can be called in any order and any number of times.
 */
package com.zenvalin.barcode;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTestConfig {
    /**
     * CAMERA_CAPTURE_TEST and TEST_DECODING are final compile-time constants, so code in other
     * classes that reads them is fixed when it is compiled; changing either means rebuilding those
     * classes too.
     */
    public static final boolean CAMERA_CAPTURE_TEST = false;
    /**
     * Unlike its neighbours this flag is not final, so any code can flip it at runtime and every
     * later reader in the process sees the new value.
     */
    public static boolean WALLET_MODE = true;
    public static final boolean TEST_DECODING = false;

    /**
     * Sets valueFormat to DRIVER_LICENSE and fills a new DriverLicense; rawValue and displayValue
     * are never assigned, so only code reading the driverLicense object gets text from this
     * sample.
     */
    public static Barcode showDriverLicense() {
        Barcode barcode = new Barcode();

        barcode.valueFormat = Barcode.DRIVER_LICENSE;
        barcode.driverLicense = new Barcode.DriverLicense();
        barcode.driverLicense.documentType = "B";
        barcode.driverLicense.firstName = "Legoland";
        barcode.driverLicense.lastName = "Fiture";
        barcode.driverLicense.gender = "man";
        barcode.driverLicense.addressStreet =
                "Legoland";
        barcode.driverLicense.addressCity = "ColorLine";
        barcode.driverLicense.addressZip = "1234";
        barcode.driverLicense.licenseNumber = "AB12345678";
        // Dates are plain strings that nothing here parses or checks, so their patterns differ
        // between fields: two-digit years for issue and expiry, four-digit for birth.
        barcode.driverLicense.issueDate = "12.10.09";
        barcode.driverLicense.expiryDate = "12.10.19";
        barcode.driverLicense.birthDate = "01.01.1980";
        barcode.driverLicense.issuingCountry = "Android";

        return barcode;

    }


    /**
     * Start and end are CalendarDateTime objects built with identical trailing arguments,
     * differing only in the second and third constructor arguments.
     */
    public static Barcode showCalendarEvent() {
        Barcode barcode = new Barcode();

        barcode.valueFormat = Barcode.CALENDAR_EVENT;
        barcode.calendarEvent = new Barcode.CalendarEvent();
        barcode.calendarEvent.description = "holiday";
        barcode.calendarEvent.location = "Legoland";
        barcode.calendarEvent.organizer = "ColorLine";
        barcode.calendarEvent.status = "Fiture";
        barcode.calendarEvent.summary = "Relax, enjoy";
        barcode.calendarEvent.start = new Barcode.CalendarDateTime(
                17, 9, 30, 0, 0, 0, true, "extra");
        barcode.calendarEvent.end = new Barcode.CalendarDateTime(
                17, 10, 1, 0, 0, 0, true, "extra");

        return barcode;
    }

    /**
     * Latitude and longitude are assigned as doubles straight onto a new GeoPoint; no rawValue is
     * set for this format.
     */
    public static Barcode showGeoPoint() {
        Barcode barcode = new Barcode();

        barcode.valueFormat = Barcode.GEO;
        barcode.geoPoint = new Barcode.GeoPoint();
        barcode.geoPoint.lat = 37.774;
        barcode.geoPoint.lng = -122.4194;

        return barcode;
    }

    /**
     * Only phoneNumber and message are set on the Sms object; both are free text with no format
     * check.
     */
    public static Barcode showSMS() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.SMS;
        barcode.sms = new Barcode.Sms();
        barcode.sms.phoneNumber = "122345";
        barcode.sms.message = "Call me!";

        return barcode;
    }

    /**
     * The email type uses the library's Email.WORK constant, while address, subject and body are
     * arbitrary strings.
     */
    public static Barcode showEmail() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.EMAIL;
        barcode.email = new Barcode.Email();
        barcode.email.type = Barcode.Email.WORK;
        barcode.email.address = "hello@google.com";
        barcode.email.subject = "subject";
        barcode.email.body = "Hei! How are you?";

        return barcode;

    }

    /**
     * Phone type comes from the library's Phone.MOBILE constant; the number is an unchecked
     * string.
     */
    public static Barcode showPhone() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.PHONE;
        barcode.phone = new Barcode.Phone();
        barcode.phone.type = Barcode.Phone.MOBILE;
        barcode.phone.number = "1234567";

        return barcode;
    }


    /**
     * ISBN and product samples get no typed sub-object; for these formats the data lives only in
     * rawValue, so nothing else is filled in.
     */
    public static Barcode showISBN() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.ISBN;
        barcode.rawValue = "123456";

        return barcode;
    }

    public static Barcode showProduct() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.PRODUCT;
        // The literal pieces are joined at compile time into one long single-line value with no
        // structured fields.
        barcode.rawValue = "Very long text. Very long text. Very long text. Very long text. Very long text. " +
                "Very long text. Very long text. Very long text. Very long text. Very long text. Very long text. " +
                "Very long text";

        return barcode;
    }

    public static Barcode showUrl() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.URL;
        // The UrlBookmark gets both a url and a title, so a reader can show the title instead of
        // the raw link.
        barcode.url = new Barcode.UrlBookmark();
        barcode.url.url = "https://stackoverflow.com/questions/4851659/how-to-wrap-text-in-textview-in-android";
        barcode.url.title = "How to wrap text in textview in android";

        return barcode;
    }

    public static Barcode showWifi() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.WIFI;
        barcode.wifi = new Barcode.WiFi();
        barcode.wifi.ssid = "kssid";
        barcode.wifi.password = "password";
        // Encryption is given as the WiFi.WEP constant; ssid and password are plain strings.
        barcode.wifi.encryptionType = Barcode.WiFi.WEP;

        return barcode;
    }

    /**
     * Each array is allocated with length two and every slot is filled before returning, so loops
     * over phones, addresses, emails or urls meet no null entries. Each address holds exactly
     * three lines.
     */
    public static Barcode showContactInfo() {
        Barcode barcode = new Barcode();
        barcode.valueFormat = Barcode.CONTACT_INFO;
        barcode.contactInfo = new Barcode.ContactInfo();
        barcode.contactInfo.title = "title";
        barcode.contactInfo.organization = "organization";
        // The name is a separate PersonName object with only first and last set; its other parts
        // stay at their defaults.
        barcode.contactInfo.name = new Barcode.PersonName();
        barcode.contactInfo.name.first = "Name";
        barcode.contactInfo.name.last = "last";
        barcode.contactInfo.phones = new Barcode.Phone[2];
        barcode.contactInfo.phones[0] = new Barcode.Phone();
        barcode.contactInfo.phones[0].type = Barcode.Phone.HOME;
        barcode.contactInfo.phones[0].number = "123456789";

        barcode.contactInfo.phones[1] = new Barcode.Phone();
        barcode.contactInfo.phones[1].type = Barcode.Phone.WORK;
        barcode.contactInfo.phones[1].number = "77771112";

        barcode.contactInfo.addresses = new Barcode.Address[2];
        barcode.contactInfo.addresses[0] = new Barcode.Address();
        barcode.contactInfo.addresses[0].type = Barcode.Address.WORK;
        barcode.contactInfo.addresses[0].addressLines = new String[3];
        barcode.contactInfo.addresses[0].addressLines[0] = "Droningengate 2";
        barcode.contactInfo.addresses[0].addressLines[1] = "Oslo";
        barcode.contactInfo.addresses[0].addressLines[2] = "Norway";

        barcode.contactInfo.addresses[1] = new Barcode.Address();
        barcode.contactInfo.addresses[1].type = Barcode.Address.HOME;
        barcode.contactInfo.addresses[1].addressLines = new String[3];
        barcode.contactInfo.addresses[1].addressLines[0] = "Droningengate 3";
        barcode.contactInfo.addresses[1].addressLines[1] = "Bergen";
        barcode.contactInfo.addresses[1].addressLines[2] = "Norway";

        barcode.contactInfo.emails = new Barcode.Email[2];

        barcode.contactInfo.emails[0] = new Barcode.Email();
        barcode.contactInfo.emails[0].type = Barcode.Email.HOME;
        barcode.contactInfo.emails[0].address = "home@yahoo.com";

        barcode.contactInfo.emails[1] = new Barcode.Email();
        barcode.contactInfo.emails[1].type = Barcode.Email.WORK;
        barcode.contactInfo.emails[1].address = "work@yahoo.com";

        barcode.contactInfo.urls = new String[2];
        barcode.contactInfo.urls[0] = "http://www.google.com";
        barcode.contactInfo.urls[1] = "http://www.delfi.lv";

        return barcode;
    }
}
