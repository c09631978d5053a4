/*
 * String constants holding ISO 3166-1 alpha-2 country codes, plus two ISO 15924 script codes for
 * Chinese.
 */
package ru.cyvatix.core.locale;

public class CountryCodes {

    public final static String ARMENIA = "AM";
    public final static String AUSTRALIA = "AU";
    public final static String AZERBAIJAN = "AZ";
    public final static String BELARUS = "BY";
    public final static String BRAZIL = "BR";
    public final static String CANADA = "CA";
    /**
     * Some names, such as CHINESE, JAPANESE, KOREAN, MALAYSIAN and VIETNAMESE, read like
     * languages, but their values are country codes like all the others. The constants are ordered
     * by name, so a new code can be inserted in alphabetical place.
     */
    public final static String CHINESE = "CN";
    public final static String FRANCE = "FR";
    public final static String GEORGIA = "GE";
    public final static String GERMANY = "DE";
    public final static String GREAT_BRITAIN = "GB";
    public final static String HONG_KONG = "HK";
    public final static String INDIA = "IN";
    public final static String INDONESIA = "ID";
    public final static String IRELAND = "IE";
    public final static String ISRAEL = "IL";
    public final static String ITALIA = "IT";
    public final static String JAPANESE = "JP";
    public final static String KAZAKHSTAN = "KZ";
    public final static String KOREAN = "KR";
    public final static String KYRGYZSTAN = "KG";
    public final static String MACAU = "MO";
    public final static String MALAYSIAN = "MY";
    public final static String MOLDOVA = "MD";
    public final static String NEW_ZEALAND = "NZ";
    public final static String PHILIPPINES = "PH";
    public final static String POLAND = "PL";
    public final static String PORTUGAL = "PT";
    public final static String SINGAPORE = "SG";
    public final static String SPAIN = "ES";
    public final static String TAIWAN = "TW";
    public final static String TAJIKISTAN = "TJ";
    public final static String THAILAND = "TH";
    public final static String TURKEY = "TR";
    public final static String TURKMENISTAN = "TM";
    public final static String UKRAINE = "UA";
    public final static String UNITED_STATES = "US";
    public final static String UZBEKISTAN = "UZ";
    public final static String VIETNAMESE = "VN";

    /**
     * These are four-letter script codes, not countries. Hans marks simplified and Hant
     * traditional Chinese script, a split that the country constants alone, such as CHINESE and
     * TAIWAN, do not express.
     */
    public final static String SERVER_CHINESE_SIMPLIFIED = "Hans";
    public final static String SERVER_CHINESE_TRADITIONAL = "Hant";
}
