// Stand-in backend for local runs and tests: login, registration, forgotten password and the app version.
package stubserver;

import org.json.JSONObject;

class AccountApi {

    private final Store store;

    AccountApi(StubServer s) {
        store = s.store();
        s.route("POST", "/v1/users/login", this::login);
        s.route("POST", "/v1/users/register/sendSmsCode", r -> sendCode(r, false));
        s.route("POST", "/v1/users/register", r -> setPassword(r, false));
        s.route("POST", "/v1/users/password/reset/sendSmsCode", r -> sendCode(r, true));
        s.route("POST", "/v1/users/password/reset", r -> setPassword(r, true));
        s.route("GET", "/v1/latest_version/android", r -> Resp.status(0, "成功", store.latestVersion));
    }

    private Resp login(Req r) throws Exception {
        JSONObject in = r.json();
        Store.Account a = store.account(in.optString("account"));
        if (a == null) return Resp.status(404, "账号不存在", null);
        if (!a.password.equals(in.optString("password"))) return Resp.status(401, "账号或密码不正确", null);
        store.login(a);
        return Resp.status(0, "登录成功", a.info());
    }

    /** Register (the phone must be new) or reset (the phone must exist). */
    private Resp sendCode(Req r, boolean reset) {
        String phone = r.form().get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return Resp.status(1001, "手机号格式有误", null);
        if (reset && store.account(phone) == null) return Resp.status(1001, "该手机号尚未注册", null);
        if (!reset && store.account(phone) != null) return Resp.status(1001, "该手机号已注册", null);
        store.sendSms(phone);
        return Resp.status(0, "发送成功", null);
    }

    private Resp setPassword(Req r, boolean reset) throws Exception {
        JSONObject in = r.json();
        String phone = in.optString("phone");
        Store.Account a = store.account(phone);
        if (reset && a == null) return Resp.status(1001, "该手机号尚未注册", null);
        if (!reset && a != null) return Resp.status(1001, "该手机号已注册", null);
        if (!store.checkSms(phone, in.optString("smsCode"))) return Resp.status(1001, "验证码错误", null);
        if (reset) {
            a.password = in.optString("password");
            return Resp.status(0, "修改成功", null);
        }
        store.addAccount(phone, in.optString("password"));
        return Resp.status(0, "注册成功", null);
    }
}
