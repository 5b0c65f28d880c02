// Stand-in for the vendor's native device SDK: the simulated devices it reaches over P2P/LAN.
// The real devices can't be had, so each device is simulated here with the parameters it keeps.
package com.xc.p2pVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One simulated camera (IPC, one channel) or recorder (NVR, several channels). A device keeps the
 * parameters set on it, so a later read returns them. The devices come from the JSON file named by
 * the system property "p2p.devices" ({"devices":[{"device_id","channels","dev_username",
 * "dev_passwd"}]}); a device missing there takes the first account it is reached with as its own,
 * the way a factory-fresh device is bound, and grows channels as they are addressed.
 */
class SimDevice {
    private static final Map<String, SimDevice> DEVICES = new LinkedHashMap<>();
    final String id;
    private String user;
    private String passwd;
    private JSONObject params;

    private SimDevice(String id, String user, String passwd, int channels) throws JSONException {
        this.id = id;
        this.user = user;
        this.passwd = passwd;
        params = factory(channels);
    }

    /**
     * The device with this id.
     */
    static synchronized SimDevice reach(String id) throws Exception {
        load();
        SimDevice device = DEVICES.get(id);
        if (device == null) {
            device = new SimDevice(id, null, null, 1);
            DEVICES.put(id, device);
        }
        return device;
    }

    /**
     * The devices known so far, all answering on this machine's LAN.
     */
    static synchronized SimDevice[] all() throws Exception {
        load();
        return DEVICES.values().toArray(new SimDevice[0]);
    }

    /**
     * Reads the devices of the "p2p.devices" file once; without the property, those of devices.json
     * beside this file (devices on this machine's LAN, a recorder with its channels).
     */
    private static void load() throws Exception {
        File file = new File(System.getProperty("p2p.devices", "stubs/com/xc/p2pVideo/devices.json"));
        if (DEVICES.isEmpty() && file.isFile()) {
            String seed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONArray devices = new JSONObject(seed).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                DEVICES.put(d.getString("device_id"), new SimDevice(d.getString("device_id"),
                        d.optString("dev_username"), d.optString("dev_passwd"), d.optInt("channels", 1)));
            }
        }
    }

    /**
     * False when the request carries an account that is not the device's. A device without an
     * account yet takes the first one it is given.
     */
    synchronized boolean accepts(JSONObject request) {
        if (!request.has("dev_passwd")) {
            return true;
        }
        if (passwd == null) {
            user = request.optString("dev_username");
            passwd = request.optString("dev_passwd");
        }
        return user.equals(request.optString("dev_username")) && passwd.equals(request.optString("dev_passwd"));
    }

    synchronized int channelCount() {
        return params.optJSONArray("channels").length();
    }

    /**
     * Widens the device when a higher channel is addressed.
     */
    synchronized JSONObject channel(int index) throws JSONException {
        JSONArray channels = params.getJSONArray("channels");
        while (channels.length() <= index) {
            channels.put(channelDefaults());
        }
        return channels.getJSONObject(index);
    }

    /**
     * Applies the settings of a cmd_get_param/cmd_set_param request and answers the device's state
     * for the addressed channel: the device fields, the channel fields and "motDetOn" (one switch for
     * a camera, one per channel for a recorder).
     */
    synchronized JSONObject apply(JSONObject request) throws JSONException {
        int index = request.optInt("channel", 0);
        JSONObject ch = channel(index);
        boolean restart = request.optBoolean("restart") || request.optBoolean("factory_reset");
        if (request.optBoolean("factory_reset")) {
            params = factory(channelCount());
            ch = channel(index);
        }
        if (request.optBoolean("device_update") && params.getBoolean("has_device_update")) {
            // the new firmware is written, then the device restarts on it
            params.put("current_version", params.getString("new_version"));
            params.put("has_device_update", false);
            params.put("check_status", 0);
            restart = true;
        }
        if (request.optBoolean("tfCardFormat")) {
            params.put("tfCardAvlCap", params.getString("tfCardTotalCap"));
        }
        if (request.has("DiskPort")) {
            JSONArray disks = params.getJSONArray("diskinfo");
            for (int i = 0; i < disks.length(); i++) {
                JSONObject disk = disks.getJSONObject(i);
                if (disk.getInt("DiskPort") == request.getInt("DiskPort")) {
                    disk.put("DiskAvlCap", disk.getLong("DiskTotalCap"));
                }
            }
        }
        Object motDetOn = request.opt("motDetOn");
        if (motDetOn instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) motDetOn).length(); i++) {
                channel(i).put("motswitch", ((JSONArray) motDetOn).getBoolean(i));
            }
        } else if (motDetOn instanceof Boolean) {
            ch.put("motswitch", motDetOn);
        }
        copy(request, params, "push_image", "push_time_subscript", "face_mode", "areaAlarm");
        copy(request, ch, "motswitch", "smartswitch");
        copy(request, ch.getJSONObject("enable"), "now_code_type", "isopen");
        if (request.has("stream")) {
            JSONObject stream = ch.getJSONArray("stream").getJSONObject(request.getInt("stream"));
            copy(request, stream, "now_resolution", "quality");
            if (request.has("now_rate")) {
                JSONObject rate = stream.getJSONObject("frame_rate");
                rate.put("now_rate", Math.min(request.getInt("now_rate"), rate.getInt("totle_rate")));
            }
        }
        JSONArray time = request.optJSONArray("time");
        if (time != null && time.length() > 0) {
            String key = time.getJSONObject(0).has("smartst") ? "smartdata" : "motdata";
            ch.getJSONArray(key).getJSONObject(request.getInt("week_day")).put("time", time);
        }
        JSONArray library = params.getJSONArray("face_attr_library");
        if (request.has("add_face_attr_library") && !contains(library, request.getString("add_face_attr_library"))) {
            library.put(request.getString("add_face_attr_library"));
        }
        if (request.has("delete_face_attr_library")) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < library.length(); i++) {
                if (!library.getString(i).equals(request.getString("delete_face_attr_library"))) {
                    kept.put(library.getString(i));
                }
            }
            params.put("face_attr_library", kept);
        }

        JSONObject state = new JSONObject(params.toString());
        state.remove("channels");
        for (Iterator<String> keys = ch.keys(); keys.hasNext(); ) {
            String key = keys.next();
            state.put(key, ch.get(key));
        }
        if (channelCount() > 1) {
            JSONArray all = new JSONArray();
            for (int i = 0; i < channelCount(); i++) {
                all.put(channel(i).getBoolean("motswitch"));
            }
            state.put("motDetOn", all);
        } else {
            state.put("motDetOn", ch.getBoolean("motswitch"));
        }
        state.put("restart", restart);
        return state;
    }

    /**
     * Adds a face picture to one of the device's face libraries (cmd_upload_face_lib).
     */
    synchronized void uploadFace(JSONObject request) throws JSONException {
        String library = request.getString("face_attr_library");
        if (!contains(params.getJSONArray("face_attr_library"), library)) {
            throw new JSONException("no face library " + library);
        }
        JSONObject faces = params.getJSONObject("faces");
        if (!faces.has(library)) {
            faces.put(library, new JSONArray());
        }
        JSONObject info = request.getJSONObject("face_lib_info");
        faces.getJSONArray(library).put(new JSONObject().put("face_lib_name", info.optString("face_lib_name"))
                .put("face_lib_data_len", info.optInt("face_lib_data_len"))
                .put("face_lib_data", info.optString("face_lib_data")));
    }

    /**
     * What face detection does: 0 nothing, 1 capture, 2 compare, 3 both (face_mode is the index
     * into face_modes the details screen chose).
     */
    synchronized int faceMode() throws JSONException {
        return params.getJSONArray("face_modes").getInt(params.getInt("face_mode"));
    }

    /**
     * The faces registered in the device's face libraries: face_lib_name and face_lib_data, the
     * picture as Base64.
     */
    synchronized JSONArray registeredFaces() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray libraries = params.getJSONArray("face_attr_library");
        for (int i = 0; i < libraries.length(); i++) {
            JSONArray faces = params.getJSONObject("faces").optJSONArray(libraries.getString(i));
            for (int j = 0; faces != null && j < faces.length(); j++) {
                list.put(faces.getJSONObject(j));
            }
        }
        return list;
    }

    /**
     * The device records a half-hour clip at every even hour; the recordings inside [start, end]
     * (to the second) that have begun by now, the one still being recorded ending now.
     */
    JSONArray recordings(long start, long end, int fileType) throws JSONException {
        JSONArray list = new JSONArray();
        Calendar clip = Calendar.getInstance();
        clip.setTimeInMillis(start);
        clip.set(Calendar.MINUTE, 0);
        clip.set(Calendar.SECOND, 0);
        clip.set(Calendar.MILLISECOND, 0);
        if (clip.get(Calendar.HOUR_OF_DAY) % 2 != 0) {
            clip.add(Calendar.HOUR_OF_DAY, 1);
        }
        long now = System.currentTimeMillis();
        for (; clip.getTimeInMillis() < now && Math.min(clip.getTimeInMillis() + 30 * 60 * 1000L, now) <= end; clip.add(Calendar.HOUR_OF_DAY, 2)) {
            if (clip.getTimeInMillis() >= start - start % 1000) {
                list.put(new JSONObject().put("start_time", clip.getTimeInMillis())
                        .put("end_time", Math.min(clip.getTimeInMillis() + 30 * 60 * 1000L, now))
                        .put("file_type", fileType == 0 ? 1 : fileType));
            }
        }
        return list;
    }

    /**
     * How many streams each channel offers.
     */
    synchronized int streamCount() throws JSONException {
        return channel(0).getJSONArray("stream").length();
    }

    private static JSONObject factory(int channels) throws JSONException {
        JSONObject p = new JSONObject()
                .put("current_version", "V1.0.0")
                .put("new_version", "V1.1.0")
                .put("has_device_update", true)
                .put("check_status", 1)
                .put("support_motDetOn", true)
                .put("support_push_image", 1)
                .put("push_image", false)
                .put("push_times", new JSONArray().put(0).put(1).put(5).put(10).put(30))
                .put("push_time_subscript", 0)
                .put("face_modes", new JSONArray().put(0).put(1).put(2))
                .put("face_mode", 0)
                .put("smart_device_type", 2)
                .put("issmart", true)
                .put("tfCardTotalCap", "32")
                .put("tfCardAvlCap", "20")
                .put("diskinfo", new JSONArray().put(new JSONObject().put("DiskPort", 0)
                        .put("DiskTotalCap", 2000L * 1024 * 1024 * 1024).put("DiskAvlCap", 1500L * 1024 * 1024 * 1024)))
                .put("areaAlarm", new JSONArray().put(0).put(0).put(0).put(0).put(0).put(0).put(0).put(0).put(0))
                .put("face_attr_library", new JSONArray())
                .put("faces", new JSONObject());
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels; i++) {
            // a recorder's channels come with motion recording on
            list.put(channelDefaults().put("motswitch", channels > 1));
        }
        return p.put("channels", list);
    }

    private static JSONObject channelDefaults() throws JSONException {
        return new JSONObject()
                .put("motswitch", false)
                .put("smartswitch", false)
                .put("motdata", week("motst", "motet"))
                .put("smartdata", week("smartst", "smartet"))
                .put("stream", new JSONArray()
                        .put(stream(new JSONArray().put("1920*1080").put("1280*720"), 2, 25))
                        .put(stream(new JSONArray().put("640*360").put("352*288"), 1, 15)))
                .put("enable", new JSONObject().put("exist_code_type", new JSONArray().put("H.264").put("H.265"))
                        .put("now_code_type", 0).put("issupport", true).put("isopen", false))
                .put("code_type", 0)
                .put("channel_type", 0);
    }

    private static JSONObject stream(JSONArray resolutions, int quality, int rate) throws JSONException {
        return new JSONObject().put("resolution", resolutions).put("now_resolution", 0).put("quality", quality)
                .put("frame_rate", new JSONObject().put("totle_rate", rate).put("now_rate", rate));
    }

    /**
     * Seven days, each alarmed the whole day.
     */
    private static JSONArray week(String start, String end) throws JSONException {
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            days.put(new JSONObject().put("time", new JSONArray().put(new JSONObject().put(start, "00:00").put(end, "24:00"))));
        }
        return days;
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
