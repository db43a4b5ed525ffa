// Stand-in backend for local runs and tests: the in-memory data shared by all areas (accounts, SMS codes, files).
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    /** Every profile key the app reads from login / users/info, with the value a new account starts with. */
    static final String[][] PROFILE_DEFAULTS = {
            {"realName", ""}, {"gender", "保密"}, {"nickName", "未认证用户"}, {"yearOfGraduation", ""},
            {"studentId", ""}, {"headPicUrl", ""}, {"address", ""}, {"academy", ""}, {"phone", ""},
            {"yearOfAttendance", ""}, {"major", ""}, {"email", ""}, {"qq", ""}, {"weixin", ""},
            {"workapartment", ""}, {"job", ""}, {"workdate", ""}, {"workplace", ""}, {"workvisual", "0"},
            {"identityauth", ""}, {"isvisual", "1"}};

    public static final class Account {
        public final String uid;
        public String password;
        /** Null until the first login. */
        public String token;
        public boolean admin;
        /**
         * What login and /users/info serve: uid, phone, level (int) and the profile fields; identities is a list of
         * {identityauth, studentId, academy, major, yearOfAttendance}. Areas may add keys (they are served too).
         */
        public final JSONObject profile;

        Account(String uid, JSONObject profile) {
            this.uid = uid;
            this.profile = profile;
        }

        public String phone() {
            return profile.optString("phone");
        }

        public int level() {
            return profile.optInt("level");
        }

        /** The data object of login and /users/info: a copy of the profile plus access_token. */
        public JSONObject info() throws JSONException {
            JSONObject o = new JSONObject(profile.toString());
            o.put("access_token", token == null ? "" : token);
            return o;
        }
    }

    public static final class StoredFile {
        public final int id;
        public final String name;
        public final String contentType;
        public final byte[] bytes;
        /** Where this server serves it back. */
        public final String url;

        StoredFile(int id, String name, String contentType, byte[] bytes, String url) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
            this.url = url;
        }
    }

    /** http://127.0.0.1:<port>, for urls of served files. */
    public final String origin;
    /** The latest app version record (seed version.json). */
    public final JSONObject latestVersion;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<Integer, StoredFile> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUid = 10000;
    private int lastFileId = 0;

    Store(String origin) {
        this.origin = origin;
        try {
            JSONArray seed = Seed.load("accounts").getJSONArray("accounts");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject a = new JSONObject(seed.getJSONObject(i).toString());
                Account acc = addAccount((String) a.remove("phone"), (String) a.remove("password"));
                acc.admin = Boolean.TRUE.equals(a.remove("admin"));
                for (Iterator<String> k = a.keys(); k.hasNext(); ) {
                    String key = k.next();
                    acc.profile.put(key, a.get(key));
                }
            }
            latestVersion = Seed.load("version");
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad accounts seed", e);
        }
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** The account with this phone number, or null. */
    public synchronized Account account(String phone) {
        for (Account a : accounts) if (a.phone().equals(phone)) return a;
        return null;
    }

    public synchronized Account byUid(String uid) {
        for (Account a : accounts) if (a.uid.equals(uid)) return a;
        return null;
    }

    public synchronized Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts) if (token.equals(a.token)) return a;
        return null;
    }

    /** A new level-0 account with the default profile. */
    public synchronized Account addAccount(String phone, String password) throws JSONException {
        JSONObject p = new JSONObject();
        for (String[] d : PROFILE_DEFAULTS) p.put(d[0], d[1]);
        Account a = new Account(String.valueOf(++lastUid), p);
        p.put("uid", a.uid);
        p.put("phone", phone);
        p.put("level", 0);
        p.put("identities", new JSONArray());
        a.password = password;
        accounts.add(a);
        return a;
    }

    /** Logs the account in: its token (made at the first login, kept afterwards). */
    public synchronized String login(Account a) {
        if (a.token == null) a.token = UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    /** The SMS gateway stand-in: prints and keeps a new 6-digit code for the phone. */
    public synchronized String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** True if the code is the last one sent to the phone; a matching code is used up. */
    public synchronized boolean checkSms(String phone, String code) {
        if (code == null || !code.equals(sms.get(phone))) return false;
        sms.remove(phone);
        return true;
    }

    /** The last code sent to the phone and not yet used, or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    public synchronized StoredFile addFile(String name, String contentType, byte[] bytes) {
        int id = ++lastFileId;
        StoredFile f = new StoredFile(id, name, contentType == null ? "application/octet-stream" : contentType,
                bytes, origin + "/files/raw/" + id);
        files.put(id, f);
        return f;
    }

    public synchronized StoredFile file(int id) {
        return files.get(id);
    }
}
