// Stand-in backend for local runs and tests: the logged-in user's info, profile, phone number and password.
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

class UserApi {

    private static final String EXPIRED = "登录已过期,请重新登录";
    private final Store store;
    /** Feedback received: {uid, content, time}. */
    private final List<JSONObject> feedbacks = new ArrayList<>();

    UserApi(StubServer s) {
        store = s.store();
        s.route("GET", "/v1/users/info", this::info);
        s.route("PATCH", "/v1/users/profile", this::profile);
        s.route("PUT", "/v1/users/profile", this::profile);
        s.route("POST", "/v1/users/profile", this::profile);
        s.route("POST", "/v1/users/phone/replace/sendSmsCode", this::phoneCode);
        s.route("POST", "/v1/users/phone/replace", this::replacePhone);
        s.route("PUT", "/v1/users/password", this::password);
        s.route("POST", "/v1/users/password", this::password);
        s.route("POST", "/v1/users/feedbacks", this::feedback);
    }

    private Resp info(Req r) throws Exception {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        return Resp.status(0, "成功", a.info());
    }

    /**
     * Partial update of the given fields. Answers both envelopes: {status 0, message} for PATCH callers and
     * {code 200, info} for the ui PUT caller.
     */
    private Resp profile(Req r) throws Exception {
        JSONObject out = new JSONObject();
        Store.Account a = r.user();
        if (a == null) {
            return Resp.json(out.put("status", 403).put("message", EXPIRED).put("code", 401).put("info", EXPIRED));
        }
        JSONObject in = r.json();
        if (in.has("headPicId")) {
            Store.StoredFile f = store.file(in.optInt("headPicId", -1));
            if (f == null) {
                return Resp.json(out.put("status", 1001).put("message", "头像不存在").put("code", 100).put("info", "头像不存在"));
            }
            a.profile.put("headPicUrl", f.url);
        }
        for (Iterator<String> k = in.keys(); k.hasNext(); ) {
            String key = k.next();
            String to = "nickname".equals(key) ? "nickName" : key;
            if (to.equals("headPicId") || to.equals("uid") || to.equals("phone") || to.equals("level")
                    || to.equals("identities") || to.equals("access_token")) continue;
            a.profile.put(to, in.get(key));
        }
        String ok = "个人信息修改成功";
        return Resp.json(out.put("status", 0).put("message", ok).put("code", 200).put("info", ok).put("data", a.info()));
    }

    private Resp phoneCode(Req r) {
        if (r.user() == null) return Resp.status(403, EXPIRED, null);
        String phone = r.form().get("newPhoneNumber");
        if (phone == null || !phone.matches("1\\d{10}")) return Resp.status(1001, "手机号格式有误", null);
        if (store.account(phone) != null) return Resp.status(1001, "该手机号已被绑定", null);
        store.sendSms(phone);
        return Resp.status(0, "发送成功", null);
    }

    private Resp replacePhone(Req r) throws Exception {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        JSONObject in = r.json();
        String phone = in.optString("newPhoneNumber");
        if (store.account(phone) != null) return Resp.status(1001, "该手机号已被绑定", null);
        if (!store.checkSms(phone, in.optString("smsCode"))) return Resp.status(1001, "验证码错误", null);
        a.profile.put("phone", phone);
        return Resp.status(0, "修改成功", null);
    }

    /** Change password: JSON {oldPassword, newPassword}. */
    private Resp password(Req r) throws Exception {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        JSONObject in = r.json();
        if (!a.password.equals(in.optString("oldPassword"))) return Resp.status(1001, "原密码不正确", null);
        a.password = in.optString("newPassword");
        return Resp.status(0, "修改成功", null);
    }

    /** Feedback as the form field content (at least 10 characters, as the app asks). */
    private Resp feedback(Req r) throws Exception {
        Store.Account a = r.user();
        if (a == null) return Resp.status(403, EXPIRED, null);
        String content = r.form().get("content");
        if (content == null || content.length() < 10) return Resp.status(1001, "字数不能低于10个", null);
        synchronized (feedbacks) {
            feedbacks.add(new JSONObject().put("uid", a.uid).put("content", content).put("time", System.currentTimeMillis()));
        }
        return Resp.status(0, "提交成功", null);
    }
}
