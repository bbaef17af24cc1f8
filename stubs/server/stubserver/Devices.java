/*
 * Part of the stand-in for the app's API server (stubs/server): the phone asset records of the
 * older device screens. A device is known by its serial (the phone's IMEI); its record in
 * data/devices.json is overridden by the changes in the work folder's devices.txt.
 * Codes: 3776 no such device, 3777 assigned (can be returned), 3778 in store (can be assigned),
 * 3779 new (can be stored); 3749 a store or return is done.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class Devices {
    private Devices() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(StubServer s, String sn) throws Exception {
        Map<String, Object> all = (Map<String, Object>) s.readData("devices.json");
        Map<String, Object> r = all.containsKey(sn) ? new LinkedHashMap<>((Map<String, Object>) all.get(sn)) : null;
        for (String[] row : s.readTable("devices.txt")) {
            if (row[0].equals(sn)) {
                r = new LinkedHashMap<>();
                r.put("status", row[1]);
                r.put("sku_name", row[2]);
                r.put("worker_name", row[3]);
            }
        }
        return r;
    }

    static Map<String, Object> info(StubServer s, String sn) throws Exception {
        Map<String, Object> r = sn.isEmpty() ? null : record(s, sn);
        if (r == null) {
            return StubServer.reply(3776, "设备未登记", null);
        }
        String status = String.valueOf(r.get("status"));
        int code = "assigned".equals(status) ? 3777 : "stored".equals(status) ? 3778 : 3779;
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("imei", sn);
        ext.put("sku_name", r.get("sku_name"));
        ext.put("worker_name", r.get("worker_name"));
        return StubServer.reply(code, "ok", ext);
    }

    /** The QR code holds {"app": "<sku>-><user>"} for a return, {"app": "<sku>"} for a store. */
    static Map<String, Object> store(StubServer s, String sn, String qr) throws Exception {
        Map<String, Object> r = sn.isEmpty() ? null : record(s, sn);
        String app;
        try {
            app = String.valueOf(Json.object(qr).get("app"));
        } catch (RuntimeException e) {
            return StubServer.reply(3750, "二维码无效", null);
        }
        if (r == null || "stored".equals(r.get("status"))) {
            return StubServer.reply(3751, "该设备无法入库", null);
        }
        String sku = app.contains("->") ? app.substring(0, app.indexOf("->")) : app;
        s.append("devices.txt", sn + "\t" + "stored" + "\t" + sku + "\t");
        return StubServer.reply(3749, "ok", null);
    }
}
