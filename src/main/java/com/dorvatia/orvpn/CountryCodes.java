/*
 * Builds a region-only Locale from a code such as "FR" and returns its English name, "France".
 */
package com.dorvatia.orvpn;

import java.util.Locale;

public class CountryCodes {
    public static String getCountryNameByCode(String code) {
        return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }
}
