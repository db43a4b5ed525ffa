// Stand-in backend for local runs and tests: one answer of a handler (HTTP 200 unless told).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Resp {

    int http = 200;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Resp(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * The envelope of the paths the activity/ screens call, {"status", "message", "data"}; status 0 = success, null
     * data leaves the key out.
     */
    public static Resp status(int status, String message, Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", status);
            o.put("message", message);
            o.put("data", data);
            return json(o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Any JSON as is (a JSONObject, JSONArray or JSON text), e.g. the ui envelopes {code, info, data}. */
    public static Resp json(Object json) {
        return new Resp("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Resp bytes(String contentType, byte[] b) {
        return new Resp(contentType, b);
    }

    /** Sets the HTTP status code. */
    public Resp http(int code) {
        http = code;
        return this;
    }

    /** Adds a response header, e.g. Content-Disposition of a download. */
    public Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
