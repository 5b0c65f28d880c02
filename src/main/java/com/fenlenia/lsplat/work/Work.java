/*
 * Base class of the command workers and handler of the 2xxx commands. worked parses the params
 * JSON and sends each command either to one cloud web service call, whose reply answer turns into
 * a Result, or to a helper that posts its event on EventBus and returns null. All workers share
 * request, which POSTs JSON with a static session cookie: login clears and sets it, logout drops
 * it, and any reply may refresh it. Account state lives in WorkContext.ACCOUNT, the StringCache
 * user id and DBAction's login records. login writes all three, logout clears the first two, and
 * the password commands clear stored passwords. Local photos and recordings are listed from
 * DBAction records plus a folder scan, and are deleted together with their derived files.
 */
package com.fenlenia.lsplat.work;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.VersionBean;
import com.fenlenia.lsplat.work.mode.event.GroupList;
import com.fenlenia.lsplat.work.mode.event.LoginAccountInfoEvent;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.fenlenia.lsplat.work.mode.event.UpdateRAMDataEvent;
import com.fenlenia.lsplat.work.mode.event.WifiSettingResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base worker: the 2xxx account, device-list and local-file commands (2006-2009 are
 * PushWork's), and the transport to the cloud web service that every worker shares.
 */
public class Work {
    /** HandleErrorCode's codes for transport failures. */
    protected static final int PARAMS_ERROR = 10004;
    /**
     * Returned when the server's reply is not HTTP 200, is not JSON, or has no code.
     */
    protected static final int WEB_RESPONSE_ERROR = 10009;
    /**
     * Returned by a login whose reply succeeded but carried no Set-Cookie.
     */
    protected static final int NO_COOKIE = 10011;
    /**
     * Returned for any exception while connecting, writing or reading.
     */
    protected static final int HTTP_CONNECT_ERROR = 10013;

    /** The session cookie of the signed-in account, shared by all workers. */
    private static volatile String cookie;

    public void init() {
    }

    public boolean isMyCmd(int cmd) {
        // For example, 2005 and 2999 are taken, while 2007 and 3000 are not.
        return cmd >= 2000 && cmd < 3000 && (cmd < 2006 || cmd > 2009);
    }

    public Result worked(int cmd, String params, int mode) {
        KLog.getInstance().d("worked cmd %d params %s", cmd, params).tag("Work").print();
        // Checked before parsing, so these return null even when params are malformed.
        if (cmd >= 2006 && cmd <= 2009) {
            return null; // PushWork's: FCMHandler posts their results
        }
        // Handled before the JSON object parse because its params may be a JSON array.
        if (cmd == 2061) {
            return deleteMedia(params);
        }
        JSONObject p;
        try {
            p = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return new Result(cmd, PARAMS_ERROR);
        }
        switch (cmd) {
            case 2003:
                // With save equal to 1 the password is stored with the login record; otherwise an
                // empty password is stored.
                return login(cmd, "user/login", pick(p, "account", "password"), p.optString("account"),
                        p.optInt("save") == 1 ? p.optString("password") : "");
            case 2069:
                // Unlike 2003, the password is always stored.
                return login(cmd, "user/login", pick(p, "account", "password"), p.optString("account"),
                        p.optString("password"));
            case 2004:
                return socialLogin(p.optInt("who"));
            case 2005:
                postUserInfo();
                return null;
            case 2013:
            case 2014:
                postGroups(cmd);
                return null;
            case 2018:
                return answer(cmd, request("group/rename", pick(p, "cate_id", "cate_name")));
            case 2019:
                return answer(cmd, request("group/delete", pick(p, "cate_id")));
            case 2020:
                // The caller's key is cat_name, but the server receives it as cate_name.
                return answer(cmd, request("group/add", put(new JSONObject(), "cate_name", p.optString("cat_name"))));
            case 2022:
                return answer(cmd, request("user/reset_mail", pick(p, "username")));
            case 2024:
                return answer(cmd, request("user/nick", pick(p, "nick_name")));
            case 2027:
                // Returns null at once, and the server logout follows on the background thread.
                logout();
                return null;
            case 2028:
                // Read from the local database only, always with code 0.
                postEvent(new LoginHistoryEvent(cmd, 0, DBAction.getInstance().queryLoginRecords()));
                return null;
            case 2029:
                return uploadAvatar(p.optString("file_path"));
            case 2030: {
                Result result = answer(cmd, request("device/rename", pick(p, "device_id", "device_name")));
                // Only on success does the new name go out, as an UpdateRAMDataEvent flagged true.
                // 2036 below sends credentials with the flag false.
                if (result.getExecResult() == 0) {
                    UpdateRAMDataEvent event = new UpdateRAMDataEvent(p.optString("device_id"), true);
                    event.setDeviceName(p.optString("device_name"));
                    postEvent(event);
                }
                return result;
            }
            case 2031:
                return answer(cmd, request("device/unbind", pick(p, "device_id")));
            case 2032:
                return answer(cmd, request("device/move", pick(p, "device_id", "cate_id")));
            case 2033:
                postMembers(p.optString("device_id"));
                return null;
            case 2095:
                return answer(cmd, request("device/share", pick(p, "device_id", "email")));
            case 2096:
                return answer(cmd, request("device/unshare", pick(p, "device_id", "user_ids")));
            case 2036: {
                Result result = answer(cmd, request("device/credentials", pick(p, "device_id", "local_user", "local_pwd")));
                if (result.getExecResult() == 0) {
                    UpdateRAMDataEvent event = new UpdateRAMDataEvent(p.optString("device_id"), false);
                    event.setLocalUser(p.optString("local_user"));
                    event.setLocalPwd(p.optString("local_pwd"));
                    postEvent(event);
                }
                return result;
            }
            case 2039: {
                JSONObject reply = request("device/sn_login", pick(p, "device_id", "account", "password"));
                SerialNumberDeviceInfoEvent event = new SerialNumberDeviceInfoEvent(cmd, reply.optInt("code"));
                event.setErrMsg(reply.optString("msg", null));
                // The result goes out on EventBus, and the caller gets null.
                postEvent(event);
                return null;
            }
            case 2046:
                return answer(cmd, request("device/channel_rename", pick(p, "device_id", "channel", "channel_name")));
            case 2048:
                return answer(cmd, request("device/direct", pick(p, "old_url", "deviceType", "deviceName", "ip", "port",
                        "user", "password", "channelNumber")));
            case 2054: {
                JSONObject reply = request("device/sn_check", pick(p, "device_id", "account", "password", "save"));
                JSONObject device = reply.optJSONObject("data");
                // Computed first for the failure case. With device data the answer is code 0 with
                // the EqupInfo as obj.
                Result result = answer(cmd, reply);
                return device == null ? result : new Result(cmd, 0, toEqupInfo(device));
            }
            case 2056:
                // The Wi-Fi check is local, and nothing is sent to the server.
                postEvent(checkWifi(p.optString("account")));
                return null;
            case 2060:
                // The scanned list goes out as obj with code 0.
                return new Result(cmd, 0, scanMedia());
            case 2063:
                // Only removes the local record; the server is not told.
                DBAction.getInstance().deleteLoginRecord(p.optString("account"));
                return null;
            case 2068:
                postEvent(new LoginAccountInfoEvent(cmd, 0, DBAction.getInstance().queryLoginAccounts()));
                return null;
            case 2070:
                if (!TextUtils.isEmpty(WorkContext.ACCOUNT)) {
                    DBAction.getInstance().clearLoginPassword(WorkContext.ACCOUNT);
                }
                return null;
            case 2071:
                // Empties both FileManager's cache folder and the platform cache dir, then answers
                // null.
                FileManager.clearDir(new File(FileManager.getCacheFileDir()));
                FileManager.clearDir(BitdogInterface.getInstance().getApplicationContext().getCacheDir());
                return null;
            case 2072: {
                JSONObject reply = request("agreement", pick(p, "agree_type"));
                JSONObject data = reply.optJSONObject("data");
                // On success obj is the url string alone.
                return data == null ? answer(cmd, reply) : new Result(cmd, 0, data.optString("url"));
            }
            case 2073:
                return answer(cmd, request("device/locale", pick(p, "device_id", "locale")));
            case 2074: {
                JSONObject reply = request("device/check_user", pick(p, "device_id", "local_user"));
                // The whole reply, data included, is passed as obj under the reply's own code.
                return new Result(cmd, reply.optInt("code"), reply);
            }
            case 2080: {
                JSONObject reply = request("user/register", pick(p, "account", "password"));
                JSONObject user = reply.optJSONObject("data");
                // The new account heads the login history, so the login screen opens with it.
                if (user != null) {
                    DBAction.getInstance().saveLoginRecord(p.optString("account"), "", user.optString("user_id"));
                }
                return answer(cmd, reply);
            }
            case 2081: {
                Result result = answer(cmd, request("user/reset_password", pick(p, "username", "code", "password")));
                // A password kept for the account no longer signs in.
                if (result.getExecResult() == 0) {
                    DBAction.getInstance().clearLoginPassword(p.optString("username"));
                }
                return result;
            }
            case 2082: {
                Result result = answer(cmd, request("user/password", pick(p, "old_password", "password")));
                if (result.getExecResult() == 0) {
                    // Same as 2081, but for the signed-in account.
                    DBAction.getInstance().clearLoginPassword(WorkContext.ACCOUNT);
                }
                return result;
            }
            case 2083:
                return answer(cmd, request("user/real_name", pick(p, "real_name")));
            case 2086: {
                // The newest app version the cloud knows; posted as a VersionBean.
                JSONObject reply = request("app/version", new JSONObject());
                JSONObject data = reply.optJSONObject("data");
                if (data == null) {
                    return answer(cmd, reply);
                }
                VersionBean version = new VersionBean(cmd, 0);
                version.setVersionCode(data.optInt("version_code"));
                version.setUpdateStrategy(data.optString("update_strategy"));
                version.setUpdateLog(data.optString("update_log"));
                version.setAnnouncementVersion(data.optInt("announcement_version"));
                version.setAnnouncementContent(data.optString("announcement_content"));
                // Returned with code 0. A reply with no data is answered as its failure above.
                return version;
            }
            case 2087:
                return answer(cmd, request("feedback", pick(p, "content", "contact")));
            case 2090:
            case 2091: {
                // 2090 binds a device by serial number, 2091 adds one reached by IP; both answer the new device.
                JSONObject reply = cmd == 2090
                        ? request("device/bind", pick(p, "device_id", "ip", "port"))
                        : request("device/direct", put(pick(p, "deviceType", "deviceName", "ip", "port", "user",
                        "password", "channelNumber"), "old_url", ""));
                // Both commands read the new device the same way. 2091 always sends an empty
                // old_url, while 2048 forwards the caller's.
                JSONObject device = reply.optJSONObject("data");
                return device == null ? answer(cmd, reply) : new Result(cmd, 0, toEqupInfo(device));
            }
        }
        return null;
    }

    // ---- the cloud web service ----

    /**
     * POSTs params as JSON to the cloud web service with the session cookie and answers its reply
     * {"code":0,"data":...} or {"code":N,"msg":"..."}; a failed connection answers 10013, an
     * unreadable reply 10009.
     */
    protected JSONObject request(String path, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            // A server address saved under cloud_server_url overrides the one in resources, and an
            // empty saved value falls back to the resource.
            String base = StringCache.getInstance().queryCache("cloud_server_url", "");
            if (base.isEmpty()) {
                base = BitdogInterface.getInstance().getApplicationContext().getString(R.string.cloud_server_url);
            }
            // Exactly one slash joins base and path, so base "x/api" or "x/api/" with path
            // "user/login" both give "x/api/user/login".
            conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
            // 10 s to connect and 20 s to read. A timeout throws, and the request answers
            // HTTP_CONNECT_ERROR.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Without a session, as before a login, no Cookie header is sent.
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // The body is written and the stream closed before getResponseCode completes the
            // exchange.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Read before the status check, so even a non-200 reply can replace the session.
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Only the name=value pair is kept: "sid=abc; Path=/; HttpOnly" becomes "sid=abc".
                cookie = setCookie.split(";")[0];
            }
            if (status != HttpURLConnection.HTTP_OK) {
                // For example, status 500 answers code 10009 with msg "HTTP 500".
                return error(WEB_RESPONSE_ERROR, "HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // A 200 body that is not a JSON object also answers 10009, with no msg.
                return error(WEB_RESPONSE_ERROR, null);
            }
        } catch (Exception e) {
            KLog.getInstance().e("request %s failed %s", path, e).tag("Work").print();
            // The path and the exception are logged, and callers see only the code.
            return error(HTTP_CONNECT_ERROR, null);
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, early returns included.
                conn.disconnect();
            }
        }
    }

    /**
     * With a null msg the JSONObject put removes the key, so readers get their msg fallback.
     */
    private static JSONObject error(int code, String msg) {
        JSONObject reply = new JSONObject();
        put(reply, "code", code);
        return put(reply, "msg", msg);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which stops the loop.
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The reply as a Result: its code, and on failure the server's message as obj and errMsg. */
    protected static Result answer(int cmd, JSONObject reply) {
        // A missing code counts as WEB_RESPONSE_ERROR, so a bare {} is never read as success.
        int code = reply.optInt("code", WEB_RESPONSE_ERROR);
        String msg = reply.optString("msg", null);
        // obj is null on success and holds the server's msg on failure; errMsg holds msg either
        // way.
        Result result = new Result(cmd, code, code == 0 ? null : msg);
        result.setErrMsg(msg);
        return result;
    }

    /** A new object with the named keys of p that are present. */
    protected static JSONObject pick(JSONObject p, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            // Keys absent from p are left out rather than sent empty, so the server sees only what
            // the caller gave.
            if (p.has(k)) {
                put(o, k, p.opt(k));
            }
        }
        return o;
    }

    /**
     * Returns o so that calls chain, as in put(put(o, ...), ...). A JSONException, such as one for
     * a non-finite number, becomes an unchecked IllegalArgumentException.
     */
    protected static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    protected static void postEvent(Object event) {
        // Posted on EventBus's default instance, to whatever subscribers are registered there.
        EventBus.getDefault().post(event);
    }

    // ---- account ----

    /** Signs in afresh; a new session replaces the old one. */
    private Result login(int cmd, String path, JSONObject params, String account, String savedPassword) {
        // Cleared first so that a cookie from an earlier session cannot pass the check below as
        // proof of this login.
        cookie = null;
        JSONObject reply = request(path, params);
        if (reply.optInt("code", WEB_RESPONSE_ERROR) != 0) {
            return answer(cmd, reply);
        }
        // request stores any Set-Cookie it sees, so null here means the server granted no session.
        if (cookie == null) {
            return new Result(cmd, NO_COOKIE);
        }
        JSONObject user = reply.optJSONObject("data");
        String userId = user == null ? "" : user.optString("user_id");
        // A social login passes an empty account, so the account becomes the email the server
        // answers.
        if (TextUtils.isEmpty(account) && user != null) {
            account = user.optString("email");
        }
        // Account, user id and login record are all set before the platform login 1003 is started.
        WorkContext.ACCOUNT = account;
        StringCache.getInstance().addCache("login_user_id", userId);
        // savedPassword is empty unless the caller asked to keep the password.
        DBAction.getInstance().saveLoginRecord(account, savedPassword, userId);
        // The screens finish a login when the platform login (1003) has answered too.
        BitdogInterface.getInstance().exec(1003, put(put(put(new JSONObject(), "user_name", account),
                "local_ip", ""), "need_return", 0).toString(), 1);
        // Success here means only the cloud sign-in; the 1003 result arrives separately.
        return new Result(cmd, 0);
    }

    /**
     * Signs in through a social account: the provider's sign-in service gives a token (or one of
     * LoginActivity's codes 30001-30003), which the cloud web service turns into a session.
     */
    private Result socialLogin(int who) {
        JSONObject auth = request("social/authorize", put(new JSONObject(), "who", who));
        JSONObject token = auth.optJSONObject("data");
        if (token == null) {
            // No token means the authorize step failed, and its reply is answered under 2004.
            return answer(2004, auth);
        }
        return login(2004, "user/social_login", put(put(new JSONObject(), "who", who), "token",
                token.optString("token")), "", "");
    }

    /** Ends the session here and on the cloud web service. */
    protected void logout() {
        // Local state is cleared at once on the calling thread, so the app counts as signed out
        // before the server hears of it.
        WorkContext.ACCOUNT = "";
        StringCache.getInstance().addCache("login_user_id", "");
        BitdogInterface.getInstance().putData("userInfo", null);
        // 2027 comes from the UI thread: the service hears of it on the background thread.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The cookie is read on the background thread. Without one there is no session to
                // end, and it is cleared either way.
                if (cookie != null) {
                    request("user/logout", new JSONObject());
                }
                cookie = null;
            }
        }, 1);
    }

    private void postUserInfo() {
        JSONObject reply = request("user/info", new JSONObject());
        JSONObject user = reply.optJSONObject("data");
        UserInfo info = new UserInfo();
        info.setCmd(2005);
        info.setExecResultCode(reply.optInt("code", WEB_RESPONSE_ERROR));
        // Without data the failure message goes into obj, and the user fields stay unset.
        if (user == null) {
            info.setObj(reply.optString("msg", null));
        } else {
            info.setUserId(user.optString("user_id"));
            info.setEmail(user.optString("email"));
            info.setSubName(user.optString("nick_name"));
            info.setRealName(user.optString("real_name"));
            info.setUserIconPath(user.optString("icon"));
        }
        postEvent(info);
    }

    private Result uploadAvatar(String path) {
        String data = fileBase64(path);
        // An unreadable file fails locally with PARAMS_ERROR, and nothing is sent.
        if (data == null) {
            return new Result(2029, PARAMS_ERROR);
        }
        return answer(2029, request("user/avatar", put(new JSONObject(), "data", data)));
    }

    /** A file's bytes in Base64, as the cloud web service takes pictures; null when unreadable. */
    protected static String fileBase64(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            // NO_WRAP keeps the Base64 on one line. Any exception, including one for a null or
            // missing path, gives null.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- devices and groups ----

    /**
     * 2013 lists the groups; 2014 lists them with the account's devices in each, the shape the
     * device list reads.
     */
    private void postGroups(int cmd) {
        JSONObject reply = request(cmd == 2013 ? "group/list" : "device/list", new JSONObject());
        GroupList event = new GroupList(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
        event.setErrMsg(reply.optString("msg", null));
        JSONObject data = reply.optJSONObject("data");
        if (data != null) {
            // The LinkedHashMap keeps the groups in the server's order and lets devices be filed
            // by cate_id.
            Map<String, Group> groups = new LinkedHashMap<>();
            JSONArray cates = data.optJSONArray("groups");
            for (int i = 0; cates != null && i < cates.length(); i++) {
                JSONObject c = cates.optJSONObject(i);
                Group group = new Group();
                group.setGroupId(c.optString("cate_id"));
                group.setGroupName(c.optString("cate_name"));
                group.setDevices(new ArrayList<EqupInfo>());
                groups.put(group.getGroupId(), group);
            }
            JSONArray devices = data.optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                EqupInfo info = toEqupInfo(devices.optJSONObject(i));
                // A device whose cate_id names no listed group is left out of the event.
                Group group = groups.get(info.getCateId());
                if (group != null) {
                    group.getDevices().add(info);
                }
            }
            // Without data no groups are set, and only the code and message are posted.
            event.setGroups(new ArrayList<>(groups.values()));
        }
        postEvent(event);
    }

    /** A device of the cloud web service as the app's device model. */
    protected static EqupInfo toEqupInfo(JSONObject d) {
        EqupInfo info = new EqupInfo();
        info.setEqupId(d.optString("device_id"));
        info.setDeviceName(d.optString("device_name"));
        info.setDeviceDetatilType(d.optString("device_type"));
        info.setDeviceDetatilTypeName(d.optString("type_name"));
        // Missing fields get defaults: online "0", cate_id "1", channel_sum 1, and use_cloud and
        // can_use_cloud "0".
        info.setIfOnLine(d.optString("online", "0"));
        info.setCateId(d.optString("cate_id", "1"));
        info.setCateName(d.optString("cate_name"));
        info.setChannelSum(d.optInt("channel_sum", 1));
        info.setChannelNames(strings(d.optJSONArray("channel_names")));
        JSONArray perms = d.optJSONArray("permissions");
        // Without a permissions array the permissions stay unset rather than empty.
        if (perms != null) {
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < perms.length(); i++) {
                list.add(perms.optInt(i));
            }
            info.setChannelPermissions(list);
        }
        info.setLocalUser(d.optString("local_user"));
        info.setLocalPwd(d.optString("local_pwd"));
        info.setUseCloudStorage(d.optString("use_cloud", "0"));
        info.setCanUseCloudStorage(d.optString("can_use_cloud", "0"));
        info.setDirect(d.optBoolean("direct"));
        info.setSNLocaleDevice(d.optBoolean("sn_locale"));
        info.setLocaleDeviceIp(d.optString("ip", null));
        info.setLocaleDevicePort(d.optInt("port"));
        info.setDeviceConnectServer(d.optString("url", null));
        JSONArray replay = d.optJSONArray("replay");
        List<ChannelInfoEntity> entities = new ArrayList<>();
        for (int i = 0; replay != null && i < replay.length(); i++) {
            JSONObject r = replay.optJSONObject(i);
            ChannelInfoEntity entity = new ChannelInfoEntity();
            entity.setChannel(r.optInt("channel"));
            entity.setReplay_data_rate(r.optInt("data_rate"));
            entity.setReplay_video_type(r.optInt("video_type"));
            entities.add(entity);
            // Channel 1's replay settings are also copied onto the device itself, so replay
            // [{channel:1, data_rate:2}] sets the device's data rate to 2.
            if (entity.getChannel() == 1) {
                info.setReplay_data_rate(entity.getReplay_data_rate());
                info.setReplay_video_type(entity.getReplay_video_type());
            }
        }
        info.setInfoEntitys(entities);
        return info;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private void postMembers(String deviceId) {
        JSONObject reply = request("device/members", put(new JSONObject(), "device_id", deviceId));
        MemberList event = new MemberList(2033, reply.optInt("code", WEB_RESPONSE_ERROR));
        event.setErrMsg(reply.optString("msg", null));
        JSONObject data = reply.optJSONObject("data");
        if (data != null) {
            List<Member> members = new ArrayList<>();
            JSONArray array = data.optJSONArray("members");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject m = array.optJSONObject(i);
                Member member = new Member();
                member.setUserId(m.optString("user_id"));
                member.setNickName(m.optString("nick_name"));
                member.setRealName(m.optString("real_name"));
                member.setUserImg(m.optString("icon"));
                members.add(member);
            }
            event.setMembers(members);
            // channels_were_bought is a list of channel numbers, filed into a ChannelInfo.
            List<Integer> bought = new ArrayList<>();
            JSONArray channels = data.optJSONArray("channels_were_bought");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                bought.add(channels.optInt(i));
            }
            MemberList.ChannelInfo channelInfo = new MemberList.ChannelInfo();
            channelInfo.setChannels_were_bought(bought);
            event.setChannelInfo(channelInfo);
        }
        postEvent(event);
    }

    /**
     * Checks that Wi-Fi is on and the phone is joined to the network the device should join
     * (account = its SSID) before a LAN search.
     */
    private WifiSettingResultEvent checkWifi(String ssid) {
        WifiManager wifi = (WifiManager) BitdogInterface.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int code = 0;
        WifiInfo connected = wifi == null ? null : wifi.getConnectionInfo();
        // Checks run in order and the first failure wins: Wi-Fi off or no service gives 10005, not
        // joined gives 10007, another SSID gives 10008, otherwise 0. getSSID wraps the name in
        // quotes, which are stripped before the compare.
        if (wifi == null || !wifi.isWifiEnabled()) {
            code = 10005;
        } else if (connected == null || connected.getNetworkId() == -1) {
            code = 10007;
        } else if (!ssid.equals(connected.getSSID().replace("\"", ""))) {
            code = 10008;
        }
        WifiSettingResultEvent event = new WifiSettingResultEvent(2056, code);
        // The SSID that was checked goes back in the event's device ids.
        event.setDeviceIds(ssid);
        return event;
    }

    // ---- local photos and recordings ----

    /** Photo folders of live view, playback and VR, and the recordings folder of each play mode. */
    private static int mediaApp(int playMode) {
        // Play modes 4 and 260 map to 3, modes 2 and 258 map to 2, and any other mode maps to 1.
        switch (playMode) {
            case 4:
            case 260:
                return 3;
            case 2:
            case 258:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * The local photos and recordings, newest first: the saved ones whose file is still there,
     * and photos found in the photo folders that were never saved.
     */
    private List<ImageInfo> scanMedia() {
        List<ImageInfo> list = new ArrayList<>();
        List<String> known = new ArrayList<>();
        for (ImageInfo info : DBAction.getInstance().queryDeviceMedia()) {
            // Drops the last extension, so "rec01.h264" gives "rec01".
            String name = info.getFileName().replaceAll("\\.[^.]*$", "");
            // Tag 1 entries are photos whose file is the record itself. Others are recordings,
            // shown through their .mp4 in the video folder of their play mode.
            File file = info.getTag() == 1 ? new File(info.getPath(), info.getFileName())
                    : new File(FileManager.getMediaVideoDir(mediaApp(info.getPlayMode())), name + ".mp4");
            // The record's own path is remembered so that the folder scan below does not list the
            // file twice.
            known.add(new File(info.getPath(), info.getFileName()).getAbsolutePath());
            // A recording's thumbnail is the .jpeg of the same name in the video image folder.
            info.setImgPath(info.getTag() == 1 ? file.getAbsolutePath() : FileManager.getMediaVideoImg() + name + ".jpeg");
            if (info.getTag() != 1) {
                info.setMp4Path(file.getAbsolutePath());
            }
            // Records whose file is gone are left out of the list but stay in the database.
            if (file.exists()) {
                list.add(info);
            }
        }
        // Folders 1 to 3 are the values mediaApp yields.
        for (int app : Arrays.asList(1, 2, 3)) {
            String dir = FileManager.getMediaImgDir(app);
            for (File f : FileManager.getLinkedFiles(dir)) {
                if (known.contains(f.getAbsolutePath())) {
                    continue;
                }
                ImageInfo info = new ImageInfo();
                info.setTag(1);
                info.setPath(dir);
                info.setFileName(f.getName());
                // Folder 3 maps back to play mode 4, the reverse of mediaApp; folders 1 and 2 keep
                // their number.
                info.setPlayMode(app == 3 ? 4 : app);
                // The time is the file's last-modified time, since the file has no record.
                info.setTime(f.lastModified());
                info.setdName("");
                info.setImgPath(f.getAbsolutePath());
                list.add(info);
            }
        }
        return list;
    }

    /** 2061: deletes one ({"path","file_name","playMode"}) or several (an array of them). */
    private Result deleteMedia(String params) {
        try {
            // For example, "[{...},{...}]" parses as an array, and "{...}" is wrapped as a
            // one-item array.
            String text = params.trim();
            JSONArray items = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String path = item.optString("path");
                String fileName = item.optString("file_name");
                // The delete results are not checked, so a missing file still has its record
                // removed below.
                new File(path, fileName).delete();
                // A recording keeps its .h264 name; its .mp4 and thumbnail go with it.
                if (fileName.endsWith(".h264")) {
                    // "rec01.h264" minus its five-character extension gives "rec01".
                    String name = fileName.substring(0, fileName.length() - 5);
                    new File(FileManager.getMediaVideoDir(mediaApp(item.optInt("playMode"))), name + ".mp4").delete();
                    new File(FileManager.getMediaVideoImg(), name + ".jpeg").delete();
                }
                DBAction.getInstance().deleteDeviceMedia(path, fileName);
            }
            return new Result(2061, 0);
        } catch (JSONException e) {
            return new Result(2061, PARAMS_ERROR);
        }
    }
}
