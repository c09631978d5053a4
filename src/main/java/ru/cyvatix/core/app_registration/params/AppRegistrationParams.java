/*
 * Collects the installation data sent in the registration POST. The constructor fills in the user
 * token, the install time formatted in UTC, an encoded device name and the OS release. Host and
 * store stay null until setUpHost and setUpStore are called. Gson sends each field under its own
 * name, except the install time, which goes out as installed_at.
 */
package ru.cyvatix.core.app_registration.params;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import ru.cyvatix.core.http.api.ApiParams;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.CoreDefined;
import ru.cyvatix.core.utils.Log;

public class AppRegistrationParams extends ApiParams {

    /**
     * A '+' separates date from time, so an install time of 0 ms formats in UTC as
     * 1970-01-01+00:00:00.
     */
    private static final String AFFILIATE_DATE_FORMAT = "yyyy-MM-dd+HH:mm:ss";
    @SerializedName("installed_at")
    private String dateOfInstall;
    private String host;
    private String device;
    private String version;
    private String store;
    private final String token;

    public AppRegistrationParams(Context context) {
        token = new UserIdentificationPrefs(context).getToken();
        this.setContext(context.getApplicationContext());

        Long installDate = CoreCyvatixUtils.getAppInstallDate(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(installDate);

        SimpleDateFormat sdf = new SimpleDateFormat(AFFILIATE_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

        setDateOfInstall(sdf.format(calendar.getTime()));

        // Manufacturer and model are joined with '_' and URL encoded, so acme with model 'X 1'
        // gives acme_X+1; if encoding fails, the device falls back to android.
        if (Build.MANUFACTURER != null && Build.MODEL != null) {
            String manufacturer = null;
            try {
                manufacturer = URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("OLOLO", e.toString());
            }
            if (manufacturer == null) {
                try {
                    setDevice(URLEncoder.encode("android", "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e("OLOLO", e.toString());
                }
            } else {
                setDevice(manufacturer);
            }
        } else {
            setDevice("android");
        }

        setOsVersion(Build.VERSION.RELEASE);
    }

    public void setUpHost() {
        host = CoreDefined.getHost(getContext());
    }

    /**
     * getStore returns null here, so store stays null unless a subclass overrides getStore.
     */
    public void setUpStore() {
        store = getStore();
    }

    public void setDateOfInstall(String date) {
        this.dateOfInstall = date;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOsVersion(String version) {
        this.version = version;
    }

    public String getStore() {
        return null;
    }

}
