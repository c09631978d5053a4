/*
 * Groups bare hostnames, with no scheme or path, into nested holder classes: AS by device type, JR
 * by locale, and SDK with a single host.
 */
package ru.cyvatix.core.locale;

public class Hosts {

    /**
     * The nested classes are inner rather than static, but their fields are compile-time
     * constants, which Java permits there. They are read as Hosts.AS.PHONE, with no instance
     * needed.
     */
    public class AS {
        public static final String PHONE = "phone.android.airsearch.example";
        public static final String TABLET = "tablet.android.airsearch.example";

    }

    public class JR {

        /**
         * Most names are a language code, optionally followed by a country, as in a locale tag:
         * EN_US is English for the United States. The hosts carry the country instead, so JA maps
         * to the jp host, KO to kr, MS to my and TL to ph.
         */
        public static final String EN = "flightsite.example";
        public static final String EN_US = "us.flightsite.example";
        public static final String EN_CA = "ca.flightsite.example";
        public static final String EN_GB = "flightsite-uk.example";
        public static final String EN_SG = "flightsite-sg.example";
        public static final String EN_IN = "flightsite-in.example";
        public static final String EN_AU = "flightsite-au.example";
        public static final String EN_NZ = "flightsite-nz.example";
        public static final String EN_IE = "ie.flightsite.example";
        public static final String ZH_CN = "flightsite-cn.example";
        public static final String ZH_TW = "flightsite-tw.example";
        public static final String DE = "flightsite-de.example";
        public static final String ES = "flightsite-es.example";
        public static final String FR = "fr.flightsite.example";
        public static final String IT = "it.flightsite.example";
        public static final String JA = "flightsite-jp.example";
        public static final String KO = "flightsite-kr.example";
        public static final String MS = "flightsite-my.example";
        public static final String TR = "flightsite-tr.example";
        public static final String PL = "flightsite-pl.example";
        public static final String PT = "flightsite-pt.example";
        public static final String PT_BR = "flightsite-br.example";
        public static final String TL = "flightsite-ph.example";
        public static final String VI = "flightsite-vn.example";
        public static final String TH = "flightsite-th.example";
        public static final String ID = "flightsite-id.example";
        /**
         * MO and HK are keyed by country code rather than by language like the names above them.
         */
        public static final String MO = "flightsite-mo.example";
        public static final String HK = "flightsite-hk.example";

    }

    public class SDK {

        public static final String RU = "android.sdk.airsearch.example";
    }

}
