package ru.cyvatix.core.locale;

import java.util.Locale;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.utils.DeviceInfoUtils;

/**
 * Locale and host choices made from the device's default Locale.
 */
public class LocaleUtil {

    /**
     * Language and region joined by "_", e.g. "en_US"; the language alone when there is no
     * region.
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        // A locale with no region, e.g. plain "ru", gives just "ru", with no trailing "_".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * The language code; Chinese gets its script, zh-Hans for CN and SG, zh-Hant for TW, HK and
     * MO.
     */
    public static String getServerSupportedLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.equals("zh")) {
            if (country.equals(CountryCodes.CHINESE) || country.equals(CountryCodes.SINGAPORE)) {
                return language + "-" + CountryCodes.SERVER_CHINESE_SIMPLIFIED;
            }
            if (country.equals(CountryCodes.TAIWAN) || country.equals(CountryCodes.HONG_KONG) || country.equals(CountryCodes.MACAU)) {
                return language + "-" + CountryCodes.SERVER_CHINESE_TRADITIONAL;
            }
        }
        // Any other Chinese region, or none, falls back to plain "zh".
        return language;
    }

    /**
     * The Hosts.JR entry of language_REGION, else of the region, else of the language, else EN.
     */
    public static String getJetradarHost() {
        Locale locale = Locale.getDefault();
        // With no region the second key is empty and never names a field, so only the first and
        // the language can match.
        String[] keys = {locale.getLanguage() + "_" + locale.getCountry(), locale.getCountry(), locale.getLanguage()};
        for (String key : keys) {
            try {
                // Fields are found by name at run time, so renaming one drops its locale; ROOT
                // keeps "i" from turning dotless under Turkish.
                return (String) Hosts.JR.class.getField(key.toUpperCase(Locale.ROOT)).get(null);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        return Hosts.JR.EN;
    }

    public static String getCyvatixHost() {
        return DeviceInfoUtils.isTablet(CyvatixSDK.getInstance().getContext()) ? Hosts.AS.TABLET : Hosts.AS.PHONE;
    }

    public static String getSdkHost() {
        return Hosts.SDK.RU;
    }
}
