package com.lansatra.simbox.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Phone-number helpers: the country of a SIM from its IMSI, number checks, place and carrier.
 */
public class GeoUtil {

    /**
     * Mobile country codes (the first three IMSI digits) and their countries.
     */
    private static final String MCC_TABLE = "202gr204nl206be208fr212mc213ad214es216hu218ba219hr220rs221xk222it"
            + "225va226ro228ch230cz231sk232at234gb235gb238dk240se242no244fi246lt247lv248ee250ru255ua257by"
            + "259md260pl262de266gi268pt270lu272ie274is276al278mt280cy282ge283am284bg286tr288fo290gl292sm"
            + "293si294mk295li297me302ca308pm310us311us312us313us314us315us316us330pr332vi334mx338jm340gp"
            + "342bb344ag346ky348vg350bm352gd354ms356kn358lc360vc362cw363aw364bs365ai366dm368cu370do372ht"
            + "374tt376tc400az401kz402bt404in405in406in410pk412af413lk414mm415lb416jo417sy418iq419kw420sa"
            + "421ye422om424ae425il426bh427qa428mn429np430ae431ae432ir434uz436tj437kg438tm440jp441jp450kr"
            + "452vn454hk455mo456kh457la460cn461cn466tw467kp470bd472mv502my505au510id514tl515ph520th525sg"
            + "528bn530nz536nr537pg539to540sb541vu542fj543wf544as545ki546nc547pf548ck549ws550fm551mh552pw"
            + "553tv555nu602eg603dz604ma605tn606ly607gm608sn609mr610ml611gn612ci613bf614ne615tg616bj617mu"
            + "618lr619sl620gh621ng622td623cf624cm625cv626st627gq628ga629cg630cd631ao632gw633sc634sd635rw"
            + "636et637so638dj639ke640tz641ug642bi643mz645zm646mg647re648zw649na650mw651ls652bw653sz654km"
            + "655za657er658sh659ss702bz704gt706sv708hn710ni712cr714pa716pe722ar724br730cl732co734ve736bo"
            + "738gy740ec742gf744py746sr748uy750fk";
    /**
     * Three-digit MCC to upper-case ISO country, built once from MCC_TABLE.
     */
    private static final Map<String, String> MCC_TO_ISO = new HashMap<>();

    static {
        // Each entry is five characters: three MCC digits, then two lower-case letters,
        // upper-cased on load. The bound i + 5 drops a trailing partial entry. A repeated MCC
        // would keep its last country.
        for (int i = 0; i + 5 <= MCC_TABLE.length(); i += 5) {
            MCC_TO_ISO.put(MCC_TABLE.substring(i, i + 3), MCC_TABLE.substring(i + 3, i + 5).toUpperCase(Locale.US));
        }
    }

    /**
     * The upper-case ISO country of the SIM with this IMSI; where the IMSI tells none, the country
     * the phone is in.
     */
    public static String getCurrentCountryIso(Context context, String imsi) {
        // An IMSI shorter than three digits, or with an MCC not in the table, falls back to the
        // detected country.
        String iso = imsi != null && imsi.length() >= 3 ? MCC_TO_ISO.get(imsi.substring(0, 3)) : null;
        return iso != null ? iso : CountryDetector.getInstance(context).getCurrentCountryIso();
    }

    /**
     * Whether the number is a valid one, read in the country of the SIM.
     */
    public static boolean checkPhoneNumber(Context context, String number, String imsi) {
        if (TextUtils.isEmpty(number)) return false;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // parse throws on text that cannot be a number. A number written with a leading '+' is
            // read by its own country code, not the SIM's.
            return util.isValidNumber(util.parse(number, getCurrentCountryIso(context, imsi)));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * The place the number belongs to, in the user's language; "" when unknown.
     */
    public static String getGeo(Context context, String nationalNumber, int countryCode) {
        Phonenumber.PhoneNumber number = toNumber(nationalNumber, countryCode);
        // The geocoder gives "" for an unknown place. A national number that is not digits also
        // gives "".
        return number == null ? "" : PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number, Locale.getDefault());
    }

    /**
     * The carrier the number was first given by; "" when unknown.
     */
    public static String getCarrier(Context context, String nationalNumber, int countryCode) {
        Phonenumber.PhoneNumber number = toNumber(nationalNumber, countryCode);
        // The mapper gives "" when it knows no carrier for the number.
        return number == null ? "" : PhoneNumberToCarrierMapper.getInstance().getNameForNumber(number, Locale.getDefault());
    }

    /**
     * The place of a number as dialled on the SIM with this IMSI; "" when unknown.
     */
    public static String getGeocodedLocationFor(Context context, String number, String imsi) {
        if (TextUtils.isEmpty(number)) return "";
        try {
            // Parsing in the SIM's country lets a number without '+' be read as a national number
            // of that country.
            Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, getCurrentCountryIso(context, imsi));
            return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(parsed, Locale.getDefault());
        } catch (NumberParseException e) {
            return "";
        }
    }

    private static Phonenumber.PhoneNumber toNumber(String nationalNumber, int countryCode) {
        try {
            // Long.parseLong rejects null, empty text, spaces and other non-digits, and values
            // past Long.MAX_VALUE; each gives null. Leading zeros of the national number are lost
            // in the long.
            return new Phonenumber.PhoneNumber().setCountryCode(countryCode).setNationalNumber(Long.parseLong(nationalNumber));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
