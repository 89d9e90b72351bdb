package testsupport;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalvovia.QueryParams;

import org.json.JSONObject;

import app.core.AppPrefs;
import app.notes.util.ApiUrls;
import app.notes.util.SignedRequestHelper;

/** Accounts on the server stand-in: SMS codes read from its log, login straight through the API. */
public final class AccountStub {
    /** A fresh phone number that passes the login screen's rule. */
    public static String newPhone() {
        return "138" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The latest SMS code the stand-in printed for phone. */
    public static String smsCode(String phone) throws Exception {
        Pattern p = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)");
        File log = StubServer.LOG;
        for (int i = 0; i < 400; i++, Thread.sleep(50)) {
            String code = null;
            Matcher m = p.matcher(log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "");
            while (m.find()) code = m.group(1);
            if (code != null) return code;
        }
        throw new AssertionError("no SMS code for " + phone);
    }

    /** Logs phone in through the API and stores the account as LoginTask does; returns the body. */
    public static JSONObject login(Context context, String phone) throws Exception {
        StubServer.start();
        post(ApiUrls.smsUrl, "phone", phone);
        JSONObject body = post(ApiUrls.loginUrl, "phone", phone, "code", smsCode(phone)).getJSONObject("body");
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.setUserUid(body.getString("uid"));
        prefs.setUserIcon(body.optString("icon"));
        prefs.setUserInfo(body.toString());
        prefs.setUserRecordPwd(body.optString("recordpwd"));
        return body;
    }

    /** Signed POST for the stored account; returns the reply. */
    public static JSONObject post(String url, String... keyValues) throws Exception {
        QueryParams params = new QueryParams();
        for (int i = 0; i < keyValues.length; i += 2) params.add(keyValues[i], keyValues[i + 1]);
        return new JSONObject(SignedRequestHelper.getInstance().post(url, params));
    }
}
