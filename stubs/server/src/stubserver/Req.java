// Stand-in backend for local runs and tests: one incoming request as the handlers see it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Req {

    private final HttpExchange ex;
    private final Map<String, String> params;
    private final Store store;
    private final byte[] body;
    private Map<String, String> form;
    private byte[] fileBytes;
    private String fileName;
    private String fileType;

    Req(HttpExchange ex, Map<String, String> params, Store store) throws IOException {
        this.ex = ex;
        this.params = params;
        this.store = store;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        body = buf.toByteArray();
    }

    public String method() {
        return ex.getRequestMethod();
    }

    /** A {name} part of the route pattern. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return decode(ex.getRequestURI().getRawQuery()).get(name);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; empty when the body is blank. */
    public JSONObject json() throws JSONException {
        String t = text().trim();
        return t.isEmpty() ? new JSONObject() : new JSONObject(t);
    }

    /** Form fields: of a url-encoded body, or the text fields of a multipart body. */
    public Map<String, String> form() {
        if (form == null) {
            if (multipartBoundary() != null) {
                parseMultipart();
            } else {
                form = decode(text());
            }
        }
        return form;
    }

    /** The bytes of the (first) file part of a multipart body, or null. */
    public byte[] fileBytes() {
        form();
        return fileBytes;
    }

    public String fileName() {
        form();
        return fileName;
    }

    public String fileType() {
        form();
        return fileType;
    }

    /** The account whose token equals the Authorization header, or null. */
    public Store.Account user() {
        return store.byToken(header("Authorization"));
    }

    private String multipartBoundary() {
        String type = header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) return null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) return p.substring(9).replace("\"", "");
        }
        return null;
    }

    private void parseMultipart() {
        form = new LinkedHashMap<>();
        // ISO-8859-1 maps each byte to one char, so offsets in the string are offsets in the bytes
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + multipartBoundary())) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(head, "name");
            String file = headerValue(head, "filename");
            if (file != null) {
                if (fileBytes == null) {
                    fileBytes = bytes;
                    fileName = file;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) fileType = line.substring(13).trim();
                    }
                }
            } else if (name != null) {
                form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = head.indexOf('"', i) + 1;
        return head.substring(start, head.indexOf('"', start));
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // not url-encoded (e.g. a JSON body): no form fields
            m.clear();
        }
        return m;
    }

}
