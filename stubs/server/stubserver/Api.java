/*
 * Part of the stand-in for the app's API server (stubs/server): the actions the app calls, each
 * answered from the request, the data files and what the server has learnt.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
    private Api() {
    }

    static Map<String, Object> handle(StubServer s, String action, Map<String, Object> p, String sid,
            HttpExchange ex) throws Exception {
        String imei = str(p.get("imei"));
        String user = s.sessions.get(sid);
        switch (action) {
            case "plugin/getAppInfo":
                return StubServer.reply(2302, "ok", s.readData("version.json"));
            case "login/":
                return login(s, p, imei, ex);
            case "login/getPlugin":
                if (user == null) {
                    return StubServer.reply(1011, "登录超时，请重新登录", null);
                }
                return StubServer.reply(2401, "ok", userExt(s, user));
            case "smsCode/sendDeviceNoCode": {
                String pending = s.pendingDevice.get(imei);
                if (pending == null) {
                    return StubServer.reply(1019, "该设备无需验证", null);
                }
                String code = s.smsCode();
                s.smsCodes.put(imei, code);
                String mobile = str(findUser(s, pending).get("mobile"));
                s.log("sms " + mobile + " code " + code + " user " + pending + " device " + imei);
                Map<String, Object> ext = new LinkedHashMap<>();
                ext.put("mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
                ext.put("interval", 60);
                ext.put("validity", 300);
                return StubServer.reply(2200, "ok", ext);
            }
            case "smsCode/verifyDeviceNoCode": {
                String code = s.smsCodes.get(imei);
                String pending = s.pendingDevice.get(imei);
                if (code == null || pending == null || !code.equals(str(p.get("sms_code")))) {
                    return StubServer.reply(1024, "验证码错误", null);
                }
                s.smsCodes.remove(imei);
                s.pendingDevice.remove(imei);
                s.append("verified.txt", pending + "\t" + imei + "\t" + str(p.get("imei_row")));
                return StubServer.reply(2000, "ok", null);
            }
            case "plugin/getPluginInfo": {
                if (user == null) {
                    return StubServer.reply(1011, "登录超时，请重新登录", null);
                }
                String id = str(p.get("plugin_id"));
                if (!userPluginIds(s, user).contains(id) || plugin(s, id) == null) {
                    return StubServer.reply(1323, "该插件已下架", null);
                }
                return StubServer.reply(2303, "ok", plugin(s, id));
            }
            case "login/checkLdap": {
                Map<String, Object> u = credentials(s, p.get("username"), p.get("password"));
                return u == null ? StubServer.reply(1012, "用户名或密码错误", null) : StubServer.reply(2002, "ok", null);
            }
            case "device/unBindSelf": {
                Map<String, Object> u = credentials(s, p.get("userName"), p.get("password"));
                if (u == null) {
                    return StubServer.reply(1012, "用户名或密码错误", null);
                }
                List<String> kept = new ArrayList<>();
                boolean bound = false;
                for (String[] row : s.readTable("verified.txt")) {
                    if (row[0].equals(u.get("username")) && row[1].equals(imei)) {
                        bound = true;
                    } else {
                        kept.add(String.join("\t", row));
                    }
                }
                if (!bound) {
                    return StubServer.reply(1025, "该设备未绑定此账号", null);
                }
                s.writeTable("verified.txt", kept);
                s.endSession("", imei);
                return StubServer.reply(2401, "ok", null);
            }
            case "device/getDeviceInfo":
                return Devices.info(s, str(p.get("sn_code")));
            case "device/storeDeviceInfo":
                return Devices.store(s, str(p.get("sn_code")), str(p.get("qr_info")));
            case "device/approvalUnBind": {
                String name = str(p.get("user_name"));
                if (name.isEmpty() || findUser(s, name) == null) {
                    return StubServer.reply(1008, "用户不存在", null);
                }
                for (String[] row : s.readTable("approvals.txt")) {
                    if (row[0].equals(name) && row[1].equals(imei)) {
                        return StubServer.reply(8502, "已提交过解绑申请，请等待审核", null);
                    }
                }
                s.append("approvals.txt", name + "\t" + imei + "\t" + str(p.get("imei_row")));
                return StubServer.reply(2801, "ok", null);
            }
            case "logout/":
                s.endSession(sid, imei);
                return StubServer.reply(2000, "ok", null);
            case "common/pluginLog":
                s.append("plugin.log", imei + "\t" + str(p.get("plugin_log")).replace('\n', ' '));
                return StubServer.reply(2000, "ok", null);
            case "common/regid":
                if (imei.isEmpty() || str(p.get("regid")).isEmpty()) {
                    return StubServer.reply(1001, "参数错误", null);
                }
                s.append("regid.txt", imei + "\t" + str(p.get("regid")));
                return StubServer.reply(2801, "ok", null);
            default:
                return StubServer.reply(1404, "unknown action " + action, null);
        }
    }

    private static Map<String, Object> login(StubServer s, Map<String, Object> p, String imei, HttpExchange ex)
            throws Exception {
        String name = decode(str(p.get("username")));
        Map<String, Object> u = name == null ? null : findUser(s, name);
        if (u == null) {
            return StubServer.reply(1008, "用户不存在", null);
        }
        if (!str(u.get("password")).equals(decode(str(p.get("password"))))) {
            return StubServer.reply(1012, "用户名或密码错误", null);
        }
        boolean verified = false;
        for (String[] row : s.readTable("verified.txt")) {
            verified |= row[0].equals(name) && row[1].equals(imei);
        }
        if (!verified) {
            s.pendingDevice.put(imei, name);
            return StubServer.reply(1006, "新设备登录，请验证手机号", null);
        }
        ex.getResponseHeaders().add("Set-Cookie", StubServer.COOKIE + "=" + s.newSession(name, imei) + "; Path=/");
        return StubServer.reply(2000, "ok", userExt(s, name));
    }

    /** The user whose encoded name and password these are, or null. */
    static Map<String, Object> credentials(StubServer s, Object name, Object password) throws Exception {
        String n = decode(str(name));
        Map<String, Object> u = n == null ? null : findUser(s, n);
        return u != null && str(u.get("password")).equals(decode(str(password))) ? u : null;
    }

    /** Reverses the app's credential encoding: hex of the UTF-8 bytes XORed with "dapp". */
    static String decode(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        byte[] key = "dapp".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[hex.length() / 2];
        try {
            for (int k = 0; k < out.length; k++) {
                out[k] = (byte) (Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16) ^ key[k % key.length]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> findUser(StubServer s, String name) throws Exception {
        for (Object o : (List<Object>) s.readData("users.json")) {
            Map<String, Object> u = (Map<String, Object>) o;
            if (name.equals(u.get("username"))) {
                return u;
            }
        }
        return null;
    }

    /** The user as the app reads it, with the records of the plugins of each of its groups. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> userExt(StubServer s, String name) throws Exception {
        Map<String, Object> u = findUser(s, name);
        Map<String, Object> ext = new LinkedHashMap<>();
        for (String key : new String[] {"username", "display_name", "user_id", "mobile", "default_plugin"}) {
            ext.put(key, u.get(key));
        }
        List<Object> groups = new ArrayList<>();
        for (Object g : (List<Object>) u.get("plugin")) {
            Map<String, Object> group = (Map<String, Object>) g;
            List<Object> records = new ArrayList<>();
            for (Object id : (List<Object>) group.get("data")) {
                Map<String, Object> record = plugin(s, str(id));
                if (record != null) {
                    records.add(record);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("title", group.get("title"));
            out.put("data", records);
            groups.add(out);
        }
        ext.put("plugin", groups);
        return ext;
    }

    /** The ids of the plugins in the user's groups. */
    @SuppressWarnings("unchecked")
    static List<String> userPluginIds(StubServer s, String name) throws Exception {
        List<String> ids = new ArrayList<>();
        for (Object g : (List<Object>) findUser(s, name).get("plugin")) {
            for (Object id : (List<Object>) ((Map<String, Object>) g).get("data")) {
                ids.add(str(id));
            }
        }
        return ids;
    }

    /**
     * The payment order endpoint: the signed order text the payment SDK is handed, made from the
     * order id and the payment method.
     */
    static Map<String, Object> payOrder(StubServer s, Map<String, Object> p) throws Exception {
        String order = str(p.get("order_id"));
        String bank = str(p.get("bank"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_id", order);
        m.put("bank", bank);
        m.put("sign", StubServer.md5Of(order + "&" + bank));
        s.log("pay order " + order + " bank " + bank);
        return m;
    }

    /** A plugin's record; its md5 is that of the file it names, as the app stores it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> plugin(StubServer s, String id) throws Exception {
        Map<String, Object> all = (Map<String, Object>) s.readData("plugins.json");
        Map<String, Object> record = (Map<String, Object>) all.get(id);
        if (record == null) {
            return null;
        }
        record = new LinkedHashMap<>(record);
        record.put("plugin_id", id);
        String path = str(record.get("path"));
        File f = s.dataFile(path.substring(path.lastIndexOf('/') + 1));
        if (f.isFile()) {
            record.put("md5", StubServer.md5(f));
        }
        return record;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
