/*
 * Turns JSON command strings into asynchronous device requests, and turns their replies into model
 * objects. worked parses the parameters and handles 1003 itself through platformLogin. Every other
 * command first waits for a platform login, then request sends it with its device_id. Both paths
 * return null at once and report only later through postEvent. request picks the native call by
 * command and, on success, picks the parser for the Result's object. The static parsers share
 * helpers for schedules, streams, code-type switches and integer lists, and each helper maps an
 * absent field to null.
 */
package com.pellarel.player;

import com.fenlenia.lsplat.work.Work;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.DeviceStream;
import com.fenlenia.lsplat.work.mode.Diskinfo;
import com.fenlenia.lsplat.work.mode.FrameRate;
import com.fenlenia.lsplat.work.mode.Motdata;
import com.fenlenia.lsplat.work.mode.NvrChannelInfo;
import com.fenlenia.lsplat.work.mode.Smartdata;
import com.fenlenia.lsplat.work.mode.StreamEnable;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.JniResponseBean;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device commands that go over P2P through the device SDK: 1001 read and 1002 write a device's
 * parameters, 4003/4004 the same for one recorder channel, 3021 a face into a recorder's face
 * library, 1003 the platform login. The answers arrive later, so each is posted on EventBus as a
 * Result of its command: obj DeviceNativeInfo (1001/1002) or NvrChannelInfo (4003/4004), or the
 * device's error code (402 wrong device password, -1 no answer).
 */
public class DeviceWorker extends Work {

    /**
     * Posted when the platform login fails or a success reply cannot be parsed; device errors
     * instead post the code the listener receives.
     */
    private static final int REQUEST_FAILED = -1;

    @Override
    public void init() {
        // created now so that native replies are routed from the start
        PlatformManager.getInstance();
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Example: 1002 falls in the range, and 3021 and 4004 match the explicit cases, while 3000
        // or 4005 give false.
        return (cmd >= 1001 && cmd <= 1003) || cmd == 3021 || cmd == 4003 || cmd == 4004;
    }

    @Override
    public Result worked(final int cmd, final String params, int mode) {
        KLog.getInstance().d("DeviceWorker cmd %d params %s", cmd, params).print();
        final JSONObject p;
        try {
            // Malformed params are the only failure returned directly; every other outcome arrives
            // later as a posted event.
            p = new JSONObject(params);
        } catch (JSONException e) {
            return new Result(cmd, PARAMS_ERROR);
        }
        // 1003 is handled outside the login wrapper because it is itself the login, and returning
        // null means its answer comes only as an event.
        if (cmd == 1003) {
            // optString gives an empty string when user_name is absent, so the login then runs
            // with an empty name rather than null.
            platformLogin(p.optString("user_name"));
            return null;
        }
        // device requests travel over the platform, so it is logged in first
        PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
            @Override
            public void loginSuccess() {
                // A missing device_id becomes an empty string here, not null.
                request(cmd, p.optString("device_id"), params);
            }

            @Override
            public void loginError() {
                // No device request is sent when the login fails, and the caller sees -1, the same
                // code as a device that did not answer.
                postEvent(new Result(cmd, REQUEST_FAILED));
            }
        });
        return null;
    }

    /**
     * Logs in to the platform as userName; a login of another user is closed first.
     */
    private void platformLogin(String userName) {
        PlatformManager manager = PlatformManager.getInstance();
        // Teardown happens only when a session exists for a different user. Example: logged in as
        // A, a login for B closes the session, re-initialises the native class, then logs in B; a
        // second login for B skips straight to checkLoginPlatform.
        if (manager.isLogin() && !userName.equals(PlayerClient.getInstance().getUserName())) {
            manager.exitPlatform();
            NativeMediaPlayer.JniInitClassToJni();
        }
        // The name is stored before the attempt, so it stays set even when the login fails; only
        // the login flag is reset then.
        PlayerClient.getInstance().setUserName(userName);
        manager.checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
            @Override
            public void loginSuccess() {
                PlayerClient.getInstance().setLogin(true);
                // Code 0 marks success, the same code request posts for a good device reply.
                postEvent(new Result(1003, 0));
            }

            @Override
            public void loginError() {
                PlayerClient.getInstance().setLogin(false);
                postEvent(new Result(1003, REQUEST_FAILED));
            }
        });
    }

    /**
     * Sends one device command and turns its answer into a Result; each listener callback posts
     * exactly one event.
     */
    private void request(final int cmd, String deviceId, String params) {
        PlatformManager.DeviceSettingListener listener = new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean responseBean) {
                try {
                    JSONObject reply = responseBean.getJson();
                    Object obj = null;
                    // 4003/4004 parse to NvrChannelInfo, 3021 leaves obj null, and 1001/1002
                    // become DeviceNativeInfo.
                    if (cmd == 4003 || cmd == 4004) {
                        obj = channelInfo(reply);
                    } else if (cmd != 3021) {
                        obj = deviceInfo(reply);
                    }
                    postEvent(new Result(cmd, 0, obj));
                } catch (JSONException e) {
                    KLog.getInstance().e("DeviceWorker bad reply %s", responseBean).print();
                    postEvent(new Result(cmd, REQUEST_FAILED));
                }
            }

            @Override
            public void error(int responseCode) {
                // The native code is passed through unchanged as the Result's code.
                postEvent(new Result(cmd, responseCode));
            }
        };
        // Face uploads take their own native call; reads and writes of settings all share
        // deviceSettingRequest.
        if (cmd == 3021) {
            PlatformManager.getInstance().devicePushImageRequest(deviceId, params, listener);
        } else {
            PlatformManager.getInstance().deviceSettingRequest(deviceId, params, listener);
        }
    }

    /**
     * Top-level fields use opt*, so absent ones become false, 0, an empty string or a null list,
     * while nested structures are strict and throw JSONException.
     */
    private static DeviceNativeInfo deviceInfo(JSONObject reply) throws JSONException {
        DeviceNativeInfo info = new DeviceNativeInfo();
        info.setHasDeviceUpdate(reply.optBoolean("has_device_update"));
        info.setCurrentVersion(reply.optString("current_version"));
        info.setNewVersion(reply.optString("new_version"));
        info.setCheckStatus(reply.optInt("check_status"));
        info.setReStart(reply.optBoolean("restart"));
        info.setSupportMotDetOn(reply.optBoolean("support_motDetOn"));
        // a recorder answers one alarm switch per channel, a camera one
        JSONArray channelAlarms = reply.optJSONArray("motDetOn");
        if (channelAlarms != null) {
            List<Boolean> list = new ArrayList<>();
            for (int i = 0; i < channelAlarms.length(); i++) {
                list.add(channelAlarms.getBoolean(i));
            }
            info.setMotNVRDetOn(list);
        } else {
            info.setMotDetOn(reply.optBoolean("motDetOn"));
        }
        info.setIssmart(reply.optBoolean("issmart"));
        info.setSmartDeviceType(reply.optInt("smart_device_type"));
        info.setMotdata(motdata(reply.optJSONArray("motdata")));
        info.setAreaAlarm(ints(reply.optJSONArray("areaAlarm")));
        info.setSmartdata(smartdata(reply.optJSONArray("smartdata")));
        info.setStream(streams(reply.optJSONArray("stream")));
        info.setEnable(enable(reply.optJSONObject("enable")));
        // Defaults to -1 rather than 0, so an absent field stays distinct from a sent 0.
        info.setSupportPushImage(reply.optInt("support_push_image", -1));
        info.setPushImage(reply.optBoolean("push_image"));
        List<Integer> pushTimes = ints(reply.optJSONArray("push_times"));
        info.setPushTimes(pushTimes);
        // The subscript picks the current entry from push_times. Example: push_times [5,10,30]
        // with subscript 1 gives 10, and with no subscript optInt gives 0, so 5. Subscript 3, or
        // no push_times at all, leaves the current value unset.
        if (pushTimes != null && reply.optInt("push_time_subscript") < pushTimes.size()) {
            info.setCurrentPushTime(pushTimes.get(reply.optInt("push_time_subscript")));
        }
        info.setFaceModes(ints(reply.optJSONArray("face_modes")));
        info.setCurrentFaceMode(reply.optInt("face_mode"));
        info.setTfCardTotalCap(reply.optString("tfCardTotalCap"));
        info.setTfCardAvlCap(reply.optString("tfCardAvlCap"));
        // Every disk entry needs DiskPort, DiskTotalCap and DiskAvlCap; the capacities are read as
        // long so values past int range still fit.
        JSONArray disks = reply.optJSONArray("diskinfo");
        if (disks != null) {
            List<Diskinfo> list = new ArrayList<>();
            for (int i = 0; i < disks.length(); i++) {
                JSONObject d = disks.getJSONObject(i);
                Diskinfo disk = new Diskinfo();
                disk.setDiskPort(d.getInt("DiskPort"));
                disk.setDiskTotalCap(d.getLong("DiskTotalCap"));
                disk.setDiskAvlCap(d.getLong("DiskAvlCap"));
                list.add(disk);
            }
            info.setDiskinfo(list);
        }
        // Absent library names leave the field unset, and every entry present must be a string.
        JSONArray libraries = reply.optJSONArray("face_attr_library");
        if (libraries != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < libraries.length(); i++) {
                list.add(libraries.getString(i));
            }
            info.setFaceAttrLibrary(list);
        }
        return info;
    }

    /**
     * Parses a channel reply with the same rules: opt* at the top level, strict nested helpers.
     */
    private static NvrChannelInfo channelInfo(JSONObject reply) throws JSONException {
        NvrChannelInfo info = new NvrChannelInfo();
        info.setChannel_type(reply.optInt("channel_type"));
        info.setCode_type(reply.optInt("code_type"));
        info.setEnable(enable(reply.optJSONObject("enable")));
        info.setStream(streams(reply.optJSONArray("stream")));
        info.setMotswitch(reply.optBoolean("motswitch"));
        info.setMotdata(motdata(reply.optJSONArray("motdata")));
        info.setSmartswitch(reply.optBoolean("smartswitch"));
        info.setSmartdata(smartdata(reply.optJSONArray("smartdata")));
        return info;
    }

    /**
     * The alarm schedule, one entry a weekday.
     */
    private static List<Motdata> motdata(JSONArray days) throws JSONException {
        // An absent schedule gives null rather than an empty list, so callers can tell a field not
        // sent from an empty one.
        if (days == null) {
            return null;
        }
        List<Motdata> list = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            // Each day needs a time array and each entry both motst and motet strings, otherwise
            // JSONException aborts the whole reply.
            JSONArray times = days.getJSONObject(i).getJSONArray("time");
            List<Motdata.AlarmTime> day = new ArrayList<>();
            for (int t = 0; t < times.length(); t++) {
                Motdata.AlarmTime time = new Motdata.AlarmTime();
                time.setMotst(times.getJSONObject(t).getString("motst"));
                time.setMotet(times.getJSONObject(t).getString("motet"));
                day.add(time);
            }
            Motdata motdata = new Motdata();
            motdata.setTime(day);
            list.add(motdata);
        }
        return list;
    }

    /**
     * Same shape as motdata, with smartst and smartet keys in each time entry.
     */
    private static List<Smartdata> smartdata(JSONArray days) throws JSONException {
        if (days == null) {
            return null;
        }
        List<Smartdata> list = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            JSONArray times = days.getJSONObject(i).getJSONArray("time");
            List<Smartdata.SmartTime> day = new ArrayList<>();
            for (int t = 0; t < times.length(); t++) {
                Smartdata.SmartTime time = new Smartdata.SmartTime();
                time.setSmartst(times.getJSONObject(t).getString("smartst"));
                time.setSmartet(times.getJSONObject(t).getString("smartet"));
                day.add(time);
            }
            Smartdata smartdata = new Smartdata();
            smartdata.setTime(day);
            list.add(smartdata);
        }
        return list;
    }

    /**
     * Each stream needs a resolution string list, now_resolution, quality and a frame_rate object
     * with totle_rate and now_rate; any missing key fails the whole parse.
     */
    private static List<DeviceStream> streams(JSONArray streams) throws JSONException {
        if (streams == null) {
            return null;
        }
        List<DeviceStream> list = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            DeviceStream stream = new DeviceStream();
            JSONArray resolutions = s.getJSONArray("resolution");
            List<String> names = new ArrayList<>();
            for (int r = 0; r < resolutions.length(); r++) {
                names.add(resolutions.getString(r));
            }
            stream.setResolution(names);
            stream.setNow_resolution(s.getInt("now_resolution"));
            stream.setQuality(s.getInt("quality"));
            FrameRate rate = new FrameRate();
            // frame_rate is looked up twice, and both reads see the same nested object.
            rate.setTotle_rate(s.getJSONObject("frame_rate").getInt("totle_rate"));
            rate.setNow_rate(s.getJSONObject("frame_rate").getInt("now_rate"));
            stream.setFrame_rate(rate);
            list.add(stream);
        }
        return list;
    }

    /**
     * Unlike the other structures, enable arrives as an object, and when present all four keys are
     * required.
     */
    private static StreamEnable enable(JSONObject e) throws JSONException {
        if (e == null) {
            return null;
        }
        StreamEnable enable = new StreamEnable();
        JSONArray types = e.getJSONArray("exist_code_type");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            names.add(types.getString(i));
        }
        enable.setExist_code_type(names);
        enable.setNow_code_type(e.getInt("now_code_type"));
        enable.setIssupport(e.getBoolean("issupport"));
        enable.setIsopen(e.getBoolean("isopen"));
        return enable;
    }

    /**
     * Shared by areaAlarm, push_times and face_modes; an element that getInt cannot read as an int
     * throws JSONException.
     */
    private static List<Integer> ints(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getInt(i));
        }
        return list;
    }
}
