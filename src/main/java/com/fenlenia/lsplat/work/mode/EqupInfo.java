/*
 * Holds one device entry with everything a player needs: identity and model, group, channel names
 * and shared rights, device login and LAN address, cloud state, how the device is reached, and the
 * play mode, stream and start time. Most members are plain accessors. The logic sits in the
 * derived checks at the end, which read raw strings and bit masks: online and model tests, a
 * channel name with a CH fallback, per-channel rights, a stream choice from quality flags, and the
 * direct-add form. Because clone shares lists, changing the contents of a list held by one copy
 * shows in every copy, while setting a new list affects only that copy.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * A device of the account (or a saved/direct one) and the channel an entry plays. Screens and
 * players work on clones, one per channel.
 */
public class EqupInfo implements Serializable, Cloneable {
    /** Device id (serial number). */
    private String equpId;
    /** Name given by the user. */
    private String deviceName;
    /** Model type, e.g. "IPC_1", "IPC_5" (fisheye), "NVR_8", "XVR_4". */
    private String deviceDetatilType;
    /** Readable model name. */
    private String deviceDetatilTypeName;
    /** "1" when the device is online. */
    private String ifOnLine;
    /** Group id; "1" is the default group. */
    private String cateId;
    /** Group name. */
    private String cateName;
    /** Number of channels (recorders); 1 for cameras. */
    private int channelSum;
    /** Channel names in channel order; missing or empty entries use the default name. */
    private List<String> channelNames;
    /** Name of the channel this entry plays. */
    private String channelName;
    /**
     * Rights of a shared device per channel index, as bit masks (bit 10 live, 11 playback,
     * 12 PTZ); null when the user owns the device.
     */
    private List<Integer> channelPermissions;
    /** Playback settings per recorder channel. */
    private List<ChannelInfoEntity> infoEntitys;
    /** Device login user. */
    private String localUser;
    /** Device login password. */
    private String localPwd;
    /** LAN address of the device. */
    private String localeDeviceIp;
    /** LAN port of the device. */
    private int localeDevicePort;
    /** Address the device is reached through (the URL of a direct device). */
    private String deviceConnectServer;
    /** Private relay server, if any. */
    private String privateServer;
    /** "1" when a cloud storage plan is active. */
    private String useCloudStorage;
    /** "1" when a cloud storage plan can be bought. */
    private String canUseCloudStorage;
    /** Added directly by IP address. */
    private boolean direct;
    /** Played over the LAN. */
    private boolean localePlayer;
    /** Kept on this phone only, not bound to the account. */
    private boolean localeSaveDevice;
    /** Logged in by serial number and device credentials. */
    private boolean snLocaleDevice;
    /** Channel this entry plays. */
    private int mode;
    /** Play mode flags: 1 live, 2 playback, 4 VR, 8 direct, 0x100 LAN. */
    private int playMode;
    /** Stream index: 0 main, 1 sub, 2 third; -1 lets the device choose. */
    private int stream = 1;
    /** Playback data rate setting. */
    private int replay_data_rate;
    /** Playback video type setting. */
    private int replay_video_type;
    /** Playback start time in milliseconds; 0 for today. */
    private long startTime;
    /** The stream is connected. */
    private boolean connectStream;

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceDetatilType() {
        return deviceDetatilType;
    }

    public void setDeviceDetatilType(String deviceDetatilType) {
        this.deviceDetatilType = deviceDetatilType;
    }

    public String getDeviceDetatilTypeName() {
        return deviceDetatilTypeName;
    }

    public void setDeviceDetatilTypeName(String deviceDetatilTypeName) {
        this.deviceDetatilTypeName = deviceDetatilTypeName;
    }

    public String getIfOnLine() {
        return ifOnLine;
    }

    public void setIfOnLine(String ifOnLine) {
        this.ifOnLine = ifOnLine;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getChannelSum() {
        return channelSum;
    }

    public void setChannelSum(int channelSum) {
        this.channelSum = channelSum;
    }

    /**
     * Stores the list itself; getChannelOrderName reads it at order minus 1, so entry 0 names
     * channel 1.
     */
    public void setChannelNames(List<String> channelNames) {
        this.channelNames = channelNames;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Stores the list as given. Null means an own device and makes every permission check pass, so
     * an empty list, not null, is what denies every channel.
     */
    public void setChannelPermissions(List<Integer> channelPermissions) {
        this.channelPermissions = channelPermissions;
    }

    /**
     * Returns the shared list; clones hold the same one.
     */
    public List<ChannelInfoEntity> getInfoEntitys() {
        return infoEntitys;
    }

    public void setInfoEntitys(List<ChannelInfoEntity> infoEntitys) {
        this.infoEntitys = infoEntitys;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePort() {
        return localeDevicePort;
    }

    public void setLocaleDevicePort(int localeDevicePort) {
        this.localeDevicePort = localeDevicePort;
    }

    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    /**
     * Cloud states are the text "1" when on, so compare with equals("1") as isOnLine does.
     */
    public String getUseCloudStorage() {
        return useCloudStorage;
    }

    public void setUseCloudStorage(String useCloudStorage) {
        this.useCloudStorage = useCloudStorage;
    }

    public String getCanUseCloudStorage() {
        return canUseCloudStorage;
    }

    public void setCanUseCloudStorage(String canUseCloudStorage) {
        this.canUseCloudStorage = canUseCloudStorage;
    }

    /**
     * direct, localePlayer, localeSaveDevice and snLocaleDevice are separate flags; nothing here
     * keeps them in step with the 8 and 0x100 bits of playMode.
     */
    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        this.localePlayer = localePlayer;
    }

    public boolean isLocaleSaveDevice() {
        return localeSaveDevice;
    }

    public boolean checkIsSNLocaleDevice() {
        return snLocaleDevice;
    }

    public void setSNLocaleDevice(boolean snLocaleDevice) {
        this.snLocaleDevice = snLocaleDevice;
    }

    /**
     * May be negative: channel matching goes through getAbsMode, and the permission check turns a
     * negative mode into a negative index, which is refused.
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Flags combine, e.g. 2 | 0x100 = 258 for playback over the LAN;
     * checkPlayChannelSupportPermission tests only the 2 flag.
     */
    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * Starts at 1 and is overwritten by setStream or setStreamNum.
     */
    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getReplay_data_rate() {
        return replay_data_rate;
    }

    public void setReplay_data_rate(int replay_data_rate) {
        this.replay_data_rate = replay_data_rate;
    }

    public int getReplay_video_type() {
        return replay_video_type;
    }

    public void setReplay_video_type(int replay_video_type) {
        this.replay_video_type = replay_video_type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isConnectStream() {
        return connectStream;
    }

    public void setConnectStream(boolean connectStream) {
        this.connectStream = connectStream;
    }

    /**
     * Channel index without sign, used to match the same channel across entries.
     */
    public int getAbsMode() {
        // Removes the sign, so modes -3 and 3 both give 3 and match the same channel.
        return Math.abs(mode);
    }

    public boolean isOnLine() {
        // Only the exact text "1" counts; null, "0" or " 1" give false.
        return "1".equals(ifOnLine);
    }

    /**
     * A single-lens camera rather than a recorder.
     */
    public boolean isIPC() {
        // Case-sensitive prefix test: "IPC_5" and "IPC_1" pass, while "NVR_8", "ipc_1" and null
        // fail.
        return deviceDetatilType != null && deviceDetatilType.startsWith("IPC");
    }

    /**
     * A fisheye camera, played as a panorama.
     */
    public boolean isVR() {
        // Exact match on "IPC_5"; every such device also passes isIPC.
        return "IPC_5".equals(deviceDetatilType);
    }

    /**
     * The name of channel order (from 1): the saved name, or "CH" and the number.
     */
    public String getChannelOrderName(int order) {
        // order counts from 1, so order 3 reads list index 2; an order of 0, a negative order or
        // one past the list size goes straight to the default.
        if (channelNames != null && order >= 1 && order <= channelNames.size()) {
            String name = channelNames.get(order - 1);
            // A null or empty saved name also falls back, e.g. ["Door", ""] gives "Door" for 1 and
            // "CH2" for 2.
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return "CH" + order;
    }

    /**
     * Whether the user may use permission bit of the given channel; always true on own devices.
     * Channel N (a recorder's mode, from 1) reads position N - 1; a camera's mode 0 position 0.
     */
    public boolean checkChannelSupportPermission(int channel, int bit) {
        if (channelPermissions == null) {
            return true;
        }
        // Mapping example: channel 3 gives index 2, channel 1 gives 0 and channel 0 gives 0 too,
        // so channel 1 and a camera's 0 share the first mask. A negative channel stays negative
        // and is refused below.
        int index = channel > 0 ? channel - 1 : channel;
        // Out-of-range or null entries deny rather than grant, so a list shorter than channelSum
        // locks the channels it lacks.
        if (index < 0 || index >= channelPermissions.size() || channelPermissions.get(index) == null) {
            return false;
        }
        // Tests one bit: a mask of 0xC00 (bits 10 and 11) grants live and playback but not PTZ at
        // bit 12.
        return (channelPermissions.get(index) & (1 << bit)) != 0;
    }

    /**
     * Whether the user may play this channel the way playMode asks (playback or live).
     */
    public boolean checkPlayChannelSupportPermission() {
        // Asks for bit 11 when the 2 flag of playMode is set, else bit 10, on channel mode:
        // playMode 2 or 258 asks for playback, 1 or 0x100 for live.
        return checkChannelSupportPermission(mode, (playMode & 2) != 0 ? 11 : 10);
    }

    /**
     * Picks the stream from the HD/BD/Fluent flags a device reports: 1,0,0 gives 0; 1,1,1 gives 2;
     * anything else 1.
     */
    public void setStreamNum(int hd, int bd, int fluent) {
        // Only the exact triples match; e.g. 1,1,0 or 0,0,1 fall to stream 1, and an hd value of 2
        // does too.
        if (hd == 1 && bd == 0 && fluent == 0) {
            stream = 0;
        } else if (hd == 1 && bd == 1 && fluent == 1) {
            stream = 2;
        } else {
            stream = 1;
        }
    }

    /**
     * The connection form of a direct device, filled from this entry.
     */
    public DirectInfo createDirectInfo() {
        // Copies the model type, name, LAN address, port and channel count; the device id,
        // credentials and connect server are not carried over.
        DirectInfo info = new DirectInfo();
        info.setDeviceType(deviceDetatilType);
        info.setDeviceName(deviceName);
        info.setIp(localeDeviceIp);
        // A port of 0, the default, becomes the text "0"; channelSum is turned into text the same
        // way.
        info.setPort(String.valueOf(localeDevicePort));
        info.setChannelNumber(String.valueOf(channelSum));
        return info;
    }

    /**
     * A shallow copy; lists are shared with the original.
     */
    @Override
    public EqupInfo clone() {
        try {
            // Primitive fields such as mode, playMode and stream are copied by value, so setting
            // them on a clone leaves the source as it was.
            return (EqupInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; wrapping in AssertionError
            // keeps clone free of a checked exception.
            throw new AssertionError(e);
        }
    }
}
