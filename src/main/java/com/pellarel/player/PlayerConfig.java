/*
 * Holds the connection and playback settings for one device channel: its identity, stream choice,
 * private-server and local credentials, playback time range and local-network address. Most values
 * change through setters, while setStreamNum turns hd, bd and fluency flags into a stream index.
 * createJSONStr writes part of the fields as one JSON object tagged with a map key. parase reads a
 * "playerlist" array of such objects back into a map keyed by that tag. setDefaultStream builds a
 * cmd_get_stream_info request for the native layer, and getUserName reads the name from the
 * PlayerClient singleton.
 */
package com.pellarel.player;

import android.text.TextUtils;

import com.pellarel.player.utils.JniRequestUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础属性配置
 */
public class PlayerConfig implements Serializable {
    /**
     * private static final 类型，控制序列版本
     */
    private static final long serialVersionUID = 3620323167943438881L;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 播放视频码流模式
     */
    private final int mode;
    /**
     * URL模式时传递视频URL地址
     */
    private String url;
    /**
     * deviceId(sn)
     */
    private final String deviceId;
    /**
     * 主码流、子码流、第3码流
     */
    private int stream = 1;
    /**
     * URL模式时对第几个通道
     */
    private int channel;
    /**
     * 最大通道数
     */
    private final int maxChannel;
    /**
     * URL模式时视频宽度
     */
    private int width = -1;
    /**
     * URL视频高度
     */
    private int height = -1;
    /**
     * 用户名
     */
    private final String userName;
    /**
     * 私有云帐号
     */
    private final String privateName;
    /**
     * 私有云密码
     */
    private final String privatePWD;
    /**
     * 私有云服务器地址
     */
    private String privateServer;
    /**
     * 私有云服务器端口
     */
    private int privatePort;
    /**
     * 局域网设置
     */
    private String localName;
    /**
     * setDefaultStream sends this as dev_passwd and createJSONStr writes it as local_pwd; the
     * constructor sets it from localePassword.
     */
    private String localPwd;
    /**
     * 是否可运行线程
     */
    private boolean isCanRunThread = true;
    /**
     * direct模式
     */
    private int tMode;
    /**
     * 是否是Direct
     */
    private boolean isDirect = false;
    /**
     * Starts as an empty string rather than null. createJSONStr writes it as typestring, and
     * parase restores it with optString, so a missing key also comes back as an empty string.
     */
    private String typeString = "";
    /**
     * 是否是回放
     */
    private boolean isPlayback = false;
    /**
     * 回放开始时间
     */
    private long startTime;
    /**
     * 回放结束时间
     */
    private long endTime;
    /**
     * 当前流
     */
    private long currentBuffStream = 0;
    /**
     * 是否局域网播放
     */
    private boolean isLocalePlayer = false;
    /**
     * 局域网的IP
     */
    private String localeDeviceIp;
    /**
     * 局域网的Post
     */
    private int localeDevicePost;
    /**
     * createJSONStr and parase carry this as channelName, but toString leaves it out.
     */
    private String channelName;

    /**
     *
     * Fluency
     *
     */
    private int fluency = 0;
    /**
     * bd and hd, with fluency, are set together by setStreamNum, which also derives stream from
     * them; setting them one at a time through their setters leaves stream unchanged.
     */
    private int bd = 0;
    private int hd = 0;

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePost() {
        return localeDevicePost;
    }

    public void setLocaleDevicePost(int localeDevicePost) {
        this.localeDevicePost = localeDevicePost;
    }

    public boolean isLocalePlayer() {
        return isLocalePlayer;
    }

    public void setLocalePlayer(boolean locale) {
        isLocalePlayer = locale;
    }

    public long getCurrentBuffStream() {
        return currentBuffStream;
    }

    public void setCurrentBuffStream(long currentBuffStream) {
        this.currentBuffStream = currentBuffStream;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isPlayback() {
        return isPlayback;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public void setPrivatePort(int privatePort) {
        this.privatePort = privatePort;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public boolean isDirect() {

        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public int gettMode() {
        return tMode;
    }

    public void settMode(int tMode) {
        this.tMode = tMode;
    }

    /**
     * Sets the identity and credential fields, mapping localeUserName and localePassword to
     * localName and localPwd. Every other field keeps its default (stream 1, width and height -1,
     * flags false) until a setter or parase changes it.
     */
    public PlayerConfig(final int tModex, final int mode, final String deviceId, final int maxChannel, final String userName, final String privateName, final String privatePWD,
                        final String privateServer, final int privatePort, final String deviceName,
                        final String localeUserName, final String localePassword) {
        this.tMode = tModex;
        this.mode = mode;
        this.deviceId = deviceId;
        this.maxChannel = maxChannel;
        this.userName = userName;
        this.privateName = privateName;
        this.privatePWD = privatePWD;
        this.privateServer = privateServer;
        this.privatePort = privatePort;
        this.deviceName = deviceName;
        this.localName = localeUserName;
        this.localPwd = localePassword;
    }

    /**
     * The request sends channelId as channel_id. The reply goes through
     * NativeMediaPlayer, and this method always returns false.
     */
    public boolean setDefaultStream(int channelId) {
        // The request carries device_id and the local credentials as dev_username and dev_passwd.
        // JniRequestUtils serializes it, and deviceId is also the first argument of the native
        // call; the stream field is not touched here.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        String cmd = "cmd_get_stream_info";
        requestMap.put("cmd", cmd);
        requestMap.put("device_id", deviceId);
        requestMap.put("dev_username", localName);
        requestMap.put("dev_passwd", localPwd);
        requestMap.put("channel_id", channelId);
        String cmdStr = JniRequestUtils.getRequestToJni(requestMap);
        NativeMediaPlayer.JniGetDeviceStreamStates(deviceId, cmdStr);
        return false;
    }

    /**
     * Stores the three flags first, then maps them to a stream index. For example
     * hd=1,bd=0,fluency=0 gives 0, hd=1,bd=1,fluency=0 gives 1, hd=1,bd=1,fluency=1 gives 2, and
     * any other mix such as hd=0,bd=1,fluency=0 gives 1.
     */
    public void setStreamNum(int hd, int bd, int fluency) {
        this.fluency = fluency;
        this.bd = bd;
        this.hd = hd;
        int stream = 1;
        if (hd == 1 && bd == 0 && fluency == 0) {
            stream = 0;
        } else if (!(hd == 1 && bd == 1 && fluency == 0)) {
            if (hd == 1 && bd == 1 && fluency == 1) {
                stream = 2;
            } else {
                stream = 1;
            }
        }
        setStream(stream);
    }


    /**
     * Uses the same mapping as setStreamNum but reads the flags from a JSON string with keys HD,
     * BD and Fluent, each holding a number as a string. It stores nothing and only returns the
     * index.
     */
    private int streamNum(String resolution) {
        int hd = 1;
        int bd = 0;
        int fluency = 0;
        try {
            JSONObject obj = new JSONObject(resolution);
            hd = Integer.parseInt(obj.getString("HD"));
            bd = Integer.parseInt(obj.getString("BD"));
            fluency = Integer.parseInt(obj.getString("Fluent"));
        } catch (Exception e) {
            e.printStackTrace();
            // Non-JSON input, a missing key or a non-numeric value all give 1, the same result as
            // an unmatched combination.
            return 1;
        }
        if (hd == 1 && bd == 0 && fluency == 0) {
            return 0;
        } else if (hd == 1 && bd == 1 && fluency == 0) {
            return 1;
        } else if (hd == 1 && bd == 1 && fluency == 1) {
            return 2;
        }
        return 1;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocalName() {
        return localName;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public int getPrivatePort() {
        return privatePort;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(final int stream) {
        this.stream = stream;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(final int channel) {
        this.channel = channel;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public int getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Ignores the userName field set by the constructor and returns the current name held by
     * PlayerClient, turning null into an empty string.
     */
    public String getUserName() {
        String userName = PlayerClient.getInstance().getUserName();
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    public String getPrivateName() {
        return privateName;
    }

    public String getPrivatePWD() {
        return privatePWD;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Only mode, deviceId, stream, channel, maxChannel, privateServer, privatePort and tMode
        // take part. Device name, url, credentials, size, direct and playback settings do not, so
        // two configs that differ only there are equal.
        boolean flag = false;
        if (o instanceof PlayerConfig) {
            final PlayerConfig oc = (PlayerConfig) o;
            // The comparison reads maxChannel directly, since getMaxChannel() always returns 0.
            // deviceId or privateServer being null throws
            // NullPointerException. hashCode is not overridden to match.
            if (mode == oc.getMode() && deviceId.equals(oc.getDeviceId()) && stream == oc.getStream() && channel == oc.getChannel() && maxChannel == oc.maxChannel && privateServer.equals(oc.getPrivateServer()) && privatePort == oc.getPrivatePort() && tMode == oc.gettMode()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * key is stored as mapKey so that parase can rebuild the map. Playback times, locale address,
     * the fluency flags, remotePlay and isVR are not written and are lost in a round trip. With
     * org.json, a null string value leaves its key out, and parase then reads it back as an empty
     * string.
     */
    public String createJSONStr(int key) {
        JSONObject root = new JSONObject();
        try {
            root.put("mapKey", key);
            root.put("tMode", tMode);
            root.put("deviceName", deviceName);
            root.put("mode", mode);
            root.put("url", url);
            root.put("deviceId", deviceId);
            root.put("stream", stream);
            root.put("channel", channel);
            root.put("maxChannel", maxChannel);
            root.put("width", width);
            root.put("height", height);
            // Writes the field given to the constructor, not the getUserName result from
            // PlayerClient.
            root.put("userName", userName);
            root.put("privateName", privateName);
            root.put("privatePWD", privatePWD);
            root.put("privateServer", privateServer);
            root.put("privatePort", privatePort);
            root.put("local_user", localName);
            root.put("local_pwd", localPwd);
            root.put("isdirect", isDirect);
            root.put("typestring", typeString);
            root.put("channelName", channelName);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws; the caller then gets an empty string rather than null.
        return "";
    }

    /**
     * A null or empty input, or a root object without a playerlist array, returns null. Otherwise
     * a map is returned, possibly empty.
     */
    public static Map<Integer, PlayerConfig> parase(String configStr) {
        if (TextUtils.isEmpty(configStr)) {
            return null;
        } else {
            Map<Integer, PlayerConfig> mapConfigs = new HashMap<>();
            try {
                JSONObject root = new JSONObject(configStr);
                JSONArray playerList = root.optJSONArray("playerlist");
                if (playerList == null) return null;
                int len = playerList.length();
                PlayerConfig config = null;
                int key = 0;
                for (int i = 0; i < len; i++) {
                    JSONObject obj = playerList.optJSONObject(i);
                    if (obj != null) {
                        // A missing mapKey becomes 0, and a later entry with the same key replaces
                        // an earlier one.
                        key = obj.optInt("mapKey");
                        config = new PlayerConfig(obj.optInt("tMode"),
                                obj.optInt("mode"),
                                obj.optString("deviceId"),
                                obj.optInt("maxChannel"),
                                obj.optString("userName"),
                                obj.optString("privateName"),
                                obj.optString("privatePWD"),
                                obj.optString("privateServer"),
                                obj.optInt("privatePort"),
                                obj.optString("deviceName"),
                                obj.optString("local_user"),
                                obj.optString("local_pwd"));
                        config.setDirect(obj.optBoolean("isdirect"));
                        config.setTypeString(obj.optString("typestring"));
                        config.setUrl(obj.optString("url"));
                        // optInt gives 0 for a missing stream, replacing the default 1; width and
                        // height are not restored and stay -1.
                        config.setStream(obj.optInt("stream"));
                        config.setChannel(obj.optInt("channel"));
                        config.setChannelName(obj.optString("channelName"));
                    }
                    // config and key persist across iterations, so a non-object entry puts the
                    // previous entry again under its own key, which leaves the map unchanged.
                    // Before the first object entry config is still null and nothing is put.
                    if (config != null) {
                        mapConfigs.put(key, config);
                    }
                }
            } catch (JSONException e) {
                // Only the initial parse can throw here, because the opt calls return defaults, so
                // malformed input yields an empty map rather than null.
                e.printStackTrace();
            }
            return mapConfigs;
        }
    }

    /**
     * Prints the userName field rather than getUserName and leaves out channelName, fluency, bd,
     * hd, remotePlay and isVR.
     */
    @Override
    public String toString() {
        return "PlayerConfig{" + "deviceName='" + deviceName + '\'' + ", mode=" + mode + ", url='" + url + '\'' + ", deviceId='" + deviceId + '\'' + ", stream=" + stream + ", channel=" + channel + ", maxChannel=" + maxChannel + ", width=" + width + ", height=" + height + ", userName='" + userName + '\'' + ", privateName='" + privateName + '\'' + ", privatePWD='" + privatePWD + '\'' + ", privateServer='" + privateServer + '\'' + ", privatePort=" + privatePort + ", localName='" + localName + '\'' + ", localPwd='" + localPwd + '\'' + ", isCanRunThread=" + isCanRunThread + ", tMode=" + tMode + ", isDirect=" + isDirect + ", typeString='" + typeString + '\'' + ", isPlayback=" + isPlayback + ", startTime=" + startTime + ", endTime=" + endTime + ", currentBuffStream=" + currentBuffStream + ", isLocalePlayer=" + isLocalePlayer + ", localeDeviceIp='" + localeDeviceIp + '\'' + ", localeDevicePost=" + localeDevicePost + '}';
    }
    public int getMaxChannel() {
        return 0;
    }

    public boolean isRemotePlay() {
        return remotePlay;
    }

    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
    }

    /**
     * remotePlay and isVR exist only in memory: createJSONStr, parase and toString leave them out
     * and equals ignores them.
     */
    private boolean remotePlay = false;

    public boolean isVR() {
        return isVR;
    }

    public void setVR(boolean VR) {
        isVR = VR;
    }

    private boolean isVR = false;
}
