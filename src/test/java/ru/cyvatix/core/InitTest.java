/*
 * Checks SDK start-up against the test backend held by BackendTestBase. The first start saves the
 * referrer and API token and registers the install. A failed registration is retried on the next
 * start, and incomplete identification is rejected. Saved markers yield a token, the retry
 * interceptor stops after its count, and the device locale picks hosts. Most tests start through
 * initSdk, then check the backend's recorded requests or wait on the registered flag, so request
 * order and timing are what the assertions check.
 */
package ru.cyvatix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ru.cyvatix.core.identification.IdentificationData;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.locale.Hosts;
import ru.cyvatix.core.locale.LocaleUtil;
import ru.cyvatix.core.utils.CoreDefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class InitTest extends BackendTestBase {

    /**
     * The flag is false until registration has been saved; tests poll it because registration
     * completes after initSdk returns.
     */
    private boolean isRegistered() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_APP_REGISTERED", false);
    }

    @Test
    public void firstInitSavesIdentificationAndRegistersInstallOnce() throws Exception {
        initSdk();

        UserIdentificationPrefs prefs = new UserIdentificationPrefs(context);
        assertEquals("partner", prefs.getReferrer());
        assertEquals("api-token", prefs.getAuthToken());
        awaitTrue(this::isRegistered);
        // Registration is two requests in this order: the installation POST, then a GET built from
        // the token now stored in prefs.
        assertEquals(Arrays.asList("POST /mobile_app_installations.json",
                "GET /mobile_app_installations/" + prefs.getToken() + "/update_from_ad_network"), backend.requests());

        // After a reset, a second start must find the saved flag and send nothing; the half-second
        // pause gives any stray request time to reach the backend before the count is checked.
        resetSdk();
        initSdk();
        Thread.sleep(500);
        assertEquals(2, backend.requests().size());
    }

    @Test
    public void failedRegistrationIsNotSavedSoTheNextStartRegisters() throws Exception {
        // With the backend stopped every registration request fails; the 2.5 second wait lets the
        // attempt and its retries run out before the flag is read.
        backend.stop();
        initSdk();
        Thread.sleep(2500);
        assertFalse(isRegistered());

        // Port 0 gives the new backend a free port, so testingServer must be pointed at its URL
        // before the reset and restart.
        backend = ru.cyvatix.stub.StubBackend.start(0);
        CoreDefined.testingServer = backend.baseUrl();
        resetSdk();
        initSdk();
        awaitTrue(this::isRegistered);
    }

    @Test
    public void missingTokenOrReferrerThrowsAndLeavesSdkUninitialised() {
        // One identification has an empty API token and one a null referrer; each init must throw.
        for (IdentificationData invalid : Arrays.asList(new IdentificationData("partner", ""), new IdentificationData(null, "api-token"))) {
            try {
                CyvatixSDK.getInstance().init(context, invalid);
                fail("init accepted " + invalid.getReferrer() + "/" + invalid.getApiToken());
            } catch (RuntimeException expected) {
            }
        }
        // The stored auth token stays empty, so neither rejected call saved anything, and the
        // valid start that follows still registers.
        assertEquals("", new UserIdentificationPrefs(context).getAuthToken());

        initSdk();
        awaitTrue(this::isRegistered);
    }

    @Test
    public void markerFormsAndTokenOfASavedMarker() throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the UserIdentificationPrefs created next sees the
        // marker.
        preferences.edit().putString("TAG_MARKER", "mobile_app.abc123").commit();
        UserIdentificationPrefs prefs = new UserIdentificationPrefs(context);
        // The token is the part after "mobile_app." in the marker; with referrer and sub-referrer
        // set, the marker with source joins them with dots, writes mobile_app_ before the token
        // and appends the source directly.
        assertEquals("abc123", prefs.getToken());
        assertEquals("mobile_app.abc123", prefs.getMarker());
        prefs.setReferrer("partner");
        prefs.setSubReferrer("sub");
        assertEquals("partner.sub.mobile_app_abc123src", prefs.getMarkerWithSource("src"));

        // Removing the token key means the expected def456 has to come from the new dotted marker
        // form.
        preferences.edit().remove("token").putString("TAG_MARKER", "partner.sub.mobile_app_def456").commit();
        assertEquals("def456", new UserIdentificationPrefs(context).getToken());

        // A saved marker counts as registered: starting sends nothing.
        initSdk();
        Thread.sleep(500);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void retryInterceptorRetriesServerErrorsAndFailuresUpToItsCount() throws IOException {
        List<Integer> answers = new ArrayList<>(Arrays.asList(500, -1, 200));
        assertEquals(200, callThroughRetries(answers));
        assertTrue(answers.isEmpty());

        // The call consumes four answers, the first attempt and three retries, returns the last
        // 503 and leaves the 200 unused.
        answers = new ArrayList<>(Arrays.asList(503, 503, 503, 503, 200));
        assertEquals(503, callThroughRetries(answers));
        assertEquals(Arrays.asList(200), answers);
    }

    /** Each answer is a status code, or -1 for a failed connection. */
    private static int callThroughRetries(List<Integer> answers) throws IOException {
        // The retry interceptor is added first, so it wraps the scripted one; each attempt reaches
        // the lambda, which takes the next answer off the front of the list.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3, 10))
                .addInterceptor(chain -> {
                    int code = answers.remove(0);
                    if (code < 0) {
                        throw new IOException("connection failed");
                    }
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(code).message("").body(ResponseBody.create(null, "")).build();
                })
                .build();
        // No connection is made: the scripted interceptor answers before the network is reached.
        return client.newCall(new Request.Builder().url("http://127.0.0.1/").build()).execute().code();
    }

    @Test
    public void localeChoosesHostAndServerLocale() {
        Locale saved = Locale.getDefault();
        try {
            // Each row is language, country, expected host, expected server locale; zh_HK gets the
            // HK host and zh-Hant, while zh_SG and ru_RU both get the EN host.
            String[][] cases = {
                    {"en", "GB", Hosts.JR.EN_GB, "en"},
                    {"zh", "HK", Hosts.JR.HK, "zh-Hant"},
                    {"zh", "SG", Hosts.JR.EN, "zh-Hans"},
                    {"de", "AT", Hosts.JR.DE, "de"},
                    {"ru", "RU", Hosts.JR.EN, "ru"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[2], LocaleUtil.getJetradarHost());
                assertEquals(c[3], LocaleUtil.getServerSupportedLocale());
                assertEquals(c[0] + "_" + c[1], LocaleUtil.getLocale());
            }
        } finally {
            // The default locale is JVM-wide, so it is put back even when an assertion fails.
            Locale.setDefault(saved);
        }
        assertEquals(Hosts.SDK.RU, CoreDefined.getHost(context));
    }
}
