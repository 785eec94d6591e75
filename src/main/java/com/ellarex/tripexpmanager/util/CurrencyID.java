package com.ellarex.tripexpmanager.util;

/**
 * Currency table. Trips, expenses and exported files store the index into these arrays, so the
 * order must never change; new currencies may only be added at the end.
 */
public class CurrencyID {

    public static String[] currencyCode = {
            "USD", "EUR", "GBP", "INR", "AED", "AUD", "BDT", "BRL", "CAD", "CHF",
            "CNY", "CZK", "DKK", "EGP", "HKD", "HUF", "IDR", "ILS", "JPY", "KES",
            "KRW", "LKR", "MXN", "MYR", "NGN", "NOK", "NPR", "NZD", "PHP", "PKR",
            "PLN", "RUB", "SAR", "SEK", "SGD", "THB", "TRY", "TWD", "VND", "ZAR"
    };

    /**
     * Same order as currencyCode. Not final: the INR entry is replaced with a string resource at
     * start-up.
     */
    public static String[] currencySymbol = {
            "$", "\u20AC", "\u00A3", "\u20B9", "AED", "A$", "\u09F3", "R$", "C$", "CHF",
            "\u00A5", "K\u010D", "kr", "E\u00A3", "HK$", "Ft", "Rp", "\u20AA", "\u00A5", "KSh",
            "\u20A9", "Rs", "MX$", "RM", "\u20A6", "kr", "Rs", "NZ$", "\u20B1", "Rs",
            "z\u0142", "\u20BD", "SR", "kr", "S$", "\u0E3F", "\u20BA", "NT$", "\u20AB", "R"
    };

    /**
     * Returns 0 for an unknown or null code.
     */
    public static int getCurrencyIndex(String code) {
        if (code != null) {
            for (int i = 0; i < currencyCode.length; i++) {
                if (currencyCode[i].equalsIgnoreCase(code.trim())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static String getCurrencyCode(int index) {
        return currencyCode[index];
    }

    public static String getCurrencySymbol(int index) {
        return currencySymbol[index];
    }
}
