/*
 * Runs SignedRequestHelper.post against a JDK HttpServer on a free local port and captures the raw
 * form body it sends. The body is decoded into a sorted map, and the test checks the caller's
 * field, the platform and channel fields and the device fields. It then recomputes the sign from
 * every other field.
 */
package app.notes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import net.jalvovia.QueryParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppSettings;
import app.util.CommonUtils;
import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestHelperTest {

    @Test
    public void postCarriesCommonFieldsAndSign() throws Exception {
        Singletons.reset();
        // A one-slot array lets the handler lambda store the body, since a captured local must be
        // effectively final.
        final String[] body = new String[1];
        // Port 0 lets the system pick a free port, which is read back from getAddress() for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body[0] = out.toString("UTF-8");
            byte[] reply = "{\"status\":200}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        try {
            QueryParams params = new QueryParams();
            // The space in the value checks that encoding and decoding round-trip the value
            // unchanged.
            params.add("phone", "13800000000 x");
            String res = SignedRequestHelper.getInstance().post(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/nbapi/sms", params);
            assertEquals("{\"status\":200}", res);
        } finally {
            server.stop(0);
        }

        // A TreeMap sorts the fields by name, so the params rebuilt below come in alphabetical
        // order.
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body[0].split("&")) {
            // The limit of 2 keeps any '=' inside a value as part of the value.
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
        }
        assertEquals("13800000000 x", fields.get("phone"));
        assertEquals("android", fields.get("platform"));
        assertEquals(AppSettings.channel, fields.get("channel"));
        assertTrue(fields.containsKey("imei") && fields.containsKey("uid") && fields.containsKey("vcode"));

        QueryParams unsigned = new QueryParams();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!e.getKey().equals("sign")) unsigned.add(e.getKey(), e.getValue());
        }
        // The sign must be the lowercase-hex MD5 of the encoded fields, without sign, followed by
        // the secret suffix.
        assertEquals(CommonUtils.md5Hex(unsigned.encode() + "&secret=YOUR_SIGN_SECRET"), fields.get("sign"));
    }
}
