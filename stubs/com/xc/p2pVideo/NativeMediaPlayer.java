// Stand-in for the vendor's native device SDK (the JNI P2P video player: platform login, device
// requests, live and recorded streams, recording, talk, PTZ and LAN search). The native library
// can't be had, so this plain Java class simulates it against SimDevice and answers the way the
// native side does: messages to NativeHandler's handler, replies (7827) as JSON text.
package com.xc.p2pVideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;

import com.android.opengles.GLFrameSurface;
import com.pellarel.player.bean.ChangeStreamBean;
import com.pellarel.player.bean.FrameSize;
import com.pellarel.player.bean.PostCurrTime;
import com.player.action.NativeHandler;
import com.xc.hdscreen.view.VideoAction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

public class NativeMediaPlayer {
    /** Size of the decoded frames. */
    public static int width = 640;
    public static int height = 360;

    private static final String TAG = "NativeMediaPlayer";
    private static final int MSG_RESPONSE = 7827;
    private static final int MSG_DECODE_SUCCESS = 7650;
    private static final int MSG_FRAME_SIZE = 7826;
    private static final int MSG_PLAYBACK_TIME = 4615;
    private static final int MSG_STREAM_CHANGED = 1922;
    /** Network latency of a reply, and the time between two frames. */
    private static final long LATENCY = 50;
    private static final long FRAME_TIME = 500;
    /** Frames between two looks of the face detection, and the similarity (percent) a match needs. */
    private static final int FACE_FRAMES = 6;
    private static final int MATCH = 90;
    /** Port the simulated devices answer LAN searches on. */
    private static final int LAN_PORT = 34567;
    private static final NativeMediaPlayer instance = new NativeMediaPlayer();
    /** Every native task runs here in call order, as the native player's single worker does. */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "p2p-native");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final Set<SimDevice> lanFound = Collections.synchronizedSet(new LinkedHashSet<>());
    private static volatile boolean classBound;
    private static volatile boolean login;
    private static volatile boolean debug;
    private static volatile Future<?> download;

    /** One native player: the view it renders to and what it plays. */
    private static class Stream {
        final GLSurfaceView view;
        final String deviceId;
        final int channel;
        int streamId;
        boolean local;
        boolean smart;
        boolean playback;
        long time;
        long end;
        int speed = 1;
        boolean paused;
        boolean ended;
        int frames;
        Bitmap frame;
        /** Where the face pictures of a live stream go. */
        String picDir;
        OutputStream record;
        ScheduledFuture<?> ticks;

        Stream(GLSurfaceView view, String deviceId, int channel, int streamId) {
            this.view = view;
            this.deviceId = deviceId;
            this.channel = channel;
            this.streamId = streamId;
        }
    }

    private interface Task {
        void run() throws Exception;
    }

    public static NativeMediaPlayer getInstance() {
        return instance;
    }

    /**
     * Binds the Java side: replies are delivered from now on.
     */
    public static void JniInitClassToJni() {
        classBound = true;
    }

    public static void JniEnableDebugLog(int enable) {
        debug = enable != 0;
    }

    /**
     * Logs in to the P2P platform at ip:port; the login reply (type "login", percent 100, code 0)
     * follows. The platform runs on this machine, so an address of another host fails.
     */
    public static void JniAppInit(String ip, int port, String userName, String version, String platformName, int ssl) {
        JniAppInit(ip, userName);
    }

    public static void JniAppInit(final String ip, final String userName) {
        run("JniAppInit " + ip + " " + userName, () -> {
            InetAddress address = InetAddress.getByName(ip);
            login = address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
            reply(new JSONObject().put("type", "login").put("code", login ? 0 : -1).put("percent", login ? 100 : 0));
        });
    }

    /**
     * Logs out of the platform and stops every stream.
     */
    public static void JniAppExit() {
        run("JniAppExit", () -> {
            login = false;
            for (Stream stream : streams.values()) {
                stop(stream);
            }
        });
    }

    public static void JniAppClassExist() {
        classBound = false;
    }

    /**
     * A device parameter request (cmd_get_param / cmd_set_param): answered with "get_param" or
     * "set_param" carrying the device's parameters after the change.
     */
    public static void JniSendJsonReqToPlatformV2(String uuid, String content) {
        param(uuid, content, false);
    }

    public static void JniSendLocalJsonReqToPlatformV2(String uuid, String content) {
        param(uuid, content, true);
    }

    public static void JniUploadFaceLibReq(final String uuid, final String content) {
        run("JniUploadFaceLibReq " + uuid, () -> {
            JSONObject request = new JSONObject(content);
            SimDevice device = session(uuid, request, false, request.optInt("channel"));
            if (device != null) {
                int code = 0;
                try {
                    device.uploadFace(request);
                } catch (Exception e) {
                    code = -1;
                }
                reply(answer("cmd_upload_face_lib", uuid, request.optInt("channel"), code));
            }
        });
    }

    public static void JniGetDeviceStreamStates(String uuid, String content) {
        streamStates(uuid, content, false);
    }

    public static void JniGetLocalDeviceStreamStates(String uuid, String content) {
        streamStates(uuid, content, true);
    }

    /**
     * Drops the device's session: its streams stop.
     */
    public static void JniDeleteDevSession(final String uuid) {
        run("JniDeleteDevSession " + uuid, () -> {
            for (Stream stream : streams.values()) {
                if (uuid.equals(stream.deviceId)) {
                    stop(stream);
                }
            }
        });
    }

    /**
     * Searches the LAN: every simulated device answers from this machine's address.
     * Returns {"devices":[{"device_id","device_ip","device_port","device_type"}]}.
     */
    public static String JniGetLocalDevices() {
        try {
            String ip = InetAddress.getLoopbackAddress().getHostAddress();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();
                    }
                }
            }
            Collections.addAll(lanFound, SimDevice.all());
            JSONArray devices = new JSONArray();
            synchronized (lanFound) {
                for (SimDevice device : lanFound) {
                    devices.put(new JSONObject().put("device_id", device.id).put("device_ip", ip)
                            .put("device_port", String.valueOf(LAN_PORT))
                            .put("device_type", device.channelCount() > 1 ? "NVR" : "IPC"));
                }
            }
            return new JSONObject().put("devices", devices).toString();
        } catch (Exception e) {
            Log.e(TAG, "LAN search failed", e);
            return "";
        }
    }

    /**
     * Forgets the devices found by earlier LAN searches.
     */
    public static void JniDeleteAllLocalDevices() {
        lanFound.clear();
    }

    /**
     * Creates player playerId rendering to view (null for a download); it replaces an earlier
     * player with the same id.
     */
    public void NativeCreateMediaPlayer(GLSurfaceView view, int playType, String url, String deviceId, int channel,
                                        int streamType, int playerId, int subStream, String userName,
                                        String publicPwd, String lanPwd, String lanIp, int decodeMode, int renderMode) {
        final Stream stream = new Stream(view, deviceId, channel, subStream);
        run("NativeCreateMediaPlayer " + playerId + " " + deviceId + " ch" + channel, () -> {
            Stream old = streams.put(playerId, stream);
            if (old != null) {
                stop(old);
            }
        });
    }

    /**
     * Live video of the channels in json ("channels", "stream_type") for the players in playIds
     * ("3;5"): a session reply, a live_playing_percent per channel, then frames.
     */
    public static void JniVideoPlay(String deviceId, String playIds, String json, String picDir) {
        live(deviceId, playIds, json, picDir, false);
    }

    public static void JniLocalVideoPlay(String deviceId, String playIds, String json, String picDir) {
        live(deviceId, playIds, json, picDir, true);
    }

    /**
     * Starts the frames of a player that needs no device request (a direct video).
     */
    public static void JniStartDirectVideo(final int playerId) {
        run("JniStartDirectVideo " + playerId, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null) {
                start(stream);
            }
        });
    }

    public static void JniCloseVideoPlay(int playerId, String json) {
        close(playerId);
    }

    public static void JniCloseLocalVideoPlayer(int playerId, String json) {
        close(playerId);
    }

    /**
     * Redraws the last frame, for example after the view size changed.
     */
    public static void drawFrame(GLSurfaceView view) {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Searches one channel's recordings between start_time and end_time: "record_search" with
     * "record_times".
     */
    public static void JniGetRecordSearchReq(String deviceId, String json) {
        recordSearch(deviceId, json, false);
    }

    public static void JniGetLocalRecordSearchReq(String deviceId, String json) {
        recordSearch(deviceId, json, true);
    }

    public static void JniPlayRecordStream(int playerId, String json) {
        playRecord(playerId, json, false);
    }

    public static void JniLocalPlayRecordStream(int playerId, String json) {
        playRecord(playerId, json, true);
    }

    public static void JniSkipRecordStream(int playerId, String json) {
        skipRecord(playerId, json);
    }

    public static void JniSkipLocalRecordStream(int playerId, String json) {
        skipRecord(playerId, json);
    }

    public static void JniRecordVideoVariableSpeed(int playerId, String json) {
        speed(playerId, json);
    }

    public static void JniLocalRecordVideoVariableSpeed(int playerId, String json) {
        speed(playerId, json);
    }

    public static void JniRecordVideoPause(int playerId, String json) {
        pause(playerId, true);
    }

    public static void JniLocalRecordVideoPause(int playerId, String json) {
        pause(playerId, true);
    }

    public static void JniRecordVideoResume(int playerId, String json) {
        pause(playerId, false);
    }

    public static void JniLocalRecordVideoResume(int playerId, String json) {
        pause(playerId, false);
    }

    public static void JniOpenAudio(int playerId, String json) {
        acknowledge(playerId, "live_audio_status");
    }

    public static void JniLocalOpenAudio(int playerId, String json) {
        acknowledge(playerId, "live_audio_status");
    }

    public static void JniCloseAudio(int playerId, String json) {
        log("JniCloseAudio " + playerId);
    }

    public static void JniLocalCloseAudio(int playerId, String json) {
        log("JniLocalCloseAudio " + playerId);
    }

    public static void JniOpenVoiceTalk(int playerId, String json) {
        acknowledge(playerId, "voice_talk_status");
    }

    public static void JniOpenLocalVoiceTalk(int playerId, String json) {
        acknowledge(playerId, "voice_talk_status");
    }

    public static void JniCloseVoiceTalk(int playerId, String json) {
        log("JniCloseVoiceTalk " + playerId);
    }

    public static void JniCloseLocalVoiceTalk(int playerId, String json) {
        log("JniCloseLocalVoiceTalk " + playerId);
    }

    public static void JniPTZCmdControl(String deviceId, String json) {
        ptz(deviceId, json);
    }

    public static void JniPTZLocalCmdControl(String deviceId, String json) {
        ptz(deviceId, json);
    }

    /**
     * Stops the stream described by stopJson and plays the one in playJson on the same players;
     * each player reports its new stream (1922).
     */
    public static void JniVideoStreamExchange(String deviceId, String stopJson, String playJson) {
        exchange(deviceId, -1, playJson);
    }

    public static void JniVideoStreamExchange(int playerId, String stopJson, String playJson) {
        exchange(null, playerId, playJson);
    }

    public static void JniLocalVideoStreamExchange(String deviceId, String stopJson, String playJson) {
        exchange(deviceId, -1, playJson);
    }

    public static void JniLocalVideoStreamExchange(int playerId, String stopJson, String playJson) {
        exchange(null, playerId, playJson);
    }

    /**
     * Records the player's frames into path until JniVideoPlayerStopRecord.
     */
    public static void JniVideoPlayerStartRecord(final int playerId, final String path) {
        runAndWait("JniVideoPlayerStartRecord " + path, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null && stream.record == null) {
                stream.record = new FileOutputStream(path);
                if (stream.frame != null) {
                    stream.frame.compress(Bitmap.CompressFormat.JPEG, 80, stream.record);
                }
            }
        });
    }

    public static void JniVideoPlayerStopRecord(final int playerId) {
        runAndWait("JniVideoPlayerStopRecord " + playerId, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null && stream.record != null) {
                stream.record.close();
                stream.record = null;
            }
        });
    }

    /**
     * Packs a recorded stream into the video file; 0 when written, -1 when there is no recording.
     */
    public static int JniToMp4File(String h264Path, String mp4Path, int playerId) {
        try {
            Files.copy(new File(h264Path).toPath(), new File(mp4Path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "no recording " + h264Path, e);
            return -1;
        }
    }

    /**
     * Downloads one recording (start_time..end_time of json) into path: one frame per recorded
     * minute.
     */
    public static void JniDownRecordFile(int playerId, String json, String path) {
        downloadRecord(json, path, false);
    }

    public static void JniLocalDownRecordFile(int playerId, String json, String path) {
        downloadRecord(json, path, true);
    }

    /**
     * Waits for the running download to finish writing its file.
     */
    public static void JniStopDownRecordFile(int playerId, String json) {
        stopDownload();
    }

    public static void JniLocalStopDownRecordFile(int playerId, String json) {
        stopDownload();
    }

    private static void param(final String uuid, final String content, final boolean local) {
        run("param " + uuid + " " + content, () -> {
            JSONObject request = new JSONObject(content);
            SimDevice device = session(uuid, request, local, request.optInt("channel"));
            if (device != null) {
                String type = "cmd_set_param".equals(request.optString("cmd")) ? "set_param" : "get_param";
                JSONObject state = device.apply(request);
                reply(state.put("type", type).put("code", 0).put("device_id", uuid)
                        .put("channel_id", request.optInt("channel")));
            }
        });
    }

    private static void streamStates(final String uuid, final String content, final boolean local) {
        run("streamStates " + uuid, () -> {
            JSONObject request = new JSONObject(content);
            int channel = request.optInt("channel_id");
            SimDevice device = session(uuid, request, local, channel);
            if (device != null) {
                reply(answer("session_status", uuid, channel, 0));
                reply(streamFlags(answer("stream_info", uuid, channel, 0), device));
            }
        });
    }

    private static void live(final String deviceId, final String playIds, final String json, final String picDir,
                             final boolean local) {
        run("live " + deviceId + " " + playIds + " " + json, () -> {
            JSONObject request = new JSONObject(json);
            JSONArray channels = request.optJSONArray("channels");
            JSONArray types = request.optJSONArray("stream_type");
            int first = channels == null ? 0 : channels.optInt(0);
            SimDevice device = session(deviceId, request, local, first);
            if (device == null) {
                return;
            }
            reply(answer("session_status", deviceId, first, 0));
            for (String id : playIds.split(";")) {
                Stream stream = streams.get(Integer.parseInt(id.trim()));
                for (int i = 0; stream != null && channels != null && i < channels.length(); i++) {
                    if (deviceId.equals(stream.deviceId) && channels.getInt(i) == stream.channel) {
                        device.channel(stream.channel);
                        int type = types == null ? -1 : types.optInt(i, -1);
                        stream.streamId = type >= 0 && type < device.streamCount() ? type : device.streamCount() - 1;
                        stream.local = local;
                        stream.smart = request.optInt("smart_play") != 0;
                        stream.playback = false;
                        stream.picDir = picDir;
                        reply(streamFlags(answer("live_playing_percent", deviceId, stream.channel, 0), device)
                                .put("percent", 100).put("conn_type", local ? 0 : 4)
                                .put("stream_id", type >= 0 ? stream.streamId : -1));
                        start(stream);
                    }
                }
            }
        });
    }

    private static void recordSearch(final String deviceId, final String json, final boolean local) {
        run("recordSearch " + deviceId + " " + json, () -> {
            JSONObject request = new JSONObject(json);
            int channel = request.optInt("channel_id");
            SimDevice device = session(deviceId, request, local, channel);
            if (device != null) {
                reply(answer("session_status", deviceId, channel, 0));
                reply(answer("record_search", deviceId, channel, 0).put("record_times",
                        device.recordings(request.getLong("start_time"), request.getLong("end_time"),
                                request.optInt("file_type"))));
            }
        });
    }

    private static void playRecord(final int playerId, final String json, final boolean local) {
        run("playRecord " + playerId + " " + json, () -> {
            JSONObject request = new JSONObject(json);
            Stream stream = streams.get(playerId);
            if (stream != null) {
                stream.local = local;
                stream.playback = true;
                stream.smart = false;
                stream.time = request.getLong("start_time");
                stream.end = request.getLong("end_time");
                stream.speed = 1;
                stream.paused = false;
                stream.ended = false;
                reply(answer("record_playing_percent", stream.deviceId, stream.channel, 0)
                        .put("percent", 100).put("conn_type", local ? 0 : 4));
                start(stream);
            }
        });
    }

    private static void skipRecord(final int playerId, final String json) {
        run("skipRecord " + playerId + " " + json, () -> {
            JSONObject request = new JSONObject(json);
            Stream stream = streams.get(playerId);
            if (stream != null) {
                stream.time = request.getLong("start_time");
                stream.end = request.getLong("end_time");
                stream.ended = false;
            }
        });
    }

    private static void speed(final int playerId, final String json) {
        run("speed " + playerId + " " + json, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null) {
                stream.speed = Math.max(1, new JSONObject(json).getInt("frame_rate_times"));
            }
        });
    }

    private static void pause(final int playerId, final boolean paused) {
        run("pause " + playerId + " " + paused, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null) {
                stream.paused = paused;
            }
        });
    }

    private static void acknowledge(final int playerId, final String type) {
        run(type + " " + playerId, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null) {
                reply(answer(type, stream.deviceId, stream.channel, 0));
            }
        });
    }

    private static void ptz(final String deviceId, final String json) {
        run("ptz " + deviceId + " " + json, () -> reply(answer("ptz_status", deviceId,
                new JSONObject(json).optInt("channel_id"), 0)));
    }

    private static void exchange(final String deviceId, final int playerId, final String playJson) {
        run("exchange " + deviceId + " " + playerId + " " + playJson, () -> {
            JSONObject request = new JSONObject(playJson);
            JSONArray channels = request.optJSONArray("channels");
            JSONArray types = request.optJSONArray("stream_type");
            for (Map.Entry<Integer, Stream> entry : streams.entrySet()) {
                Stream stream = entry.getValue();
                int newStream = -1;
                if (deviceId == null) {
                    newStream = entry.getKey() == playerId ? request.optInt("stream_id") : -1;
                } else if (deviceId.equals(stream.deviceId) && stream.ticks != null) {
                    for (int i = 0; channels != null && i < channels.length(); i++) {
                        if (channels.getInt(i) == stream.channel) {
                            newStream = types.getInt(i);
                        }
                    }
                    if (channels == null && request.optInt("channel_id") == stream.channel) {
                        newStream = request.optInt("stream_id");
                    }
                }
                if (newStream >= 0) {
                    stream.streamId = newStream;
                    if (request.has("start_time")) {
                        stream.time = request.getLong("start_time");
                        stream.end = request.getLong("end_time");
                        stream.ended = false;
                    }
                    ChangeStreamBean changed = new ChangeStreamBean();
                    changed.setPlayerId(entry.getKey());
                    changed.setStreamId(newStream);
                    send(MSG_STREAM_CHANGED, 0, changed);
                }
            }
        });
    }

    private static void downloadRecord(final String json, final String path, final boolean local) {
        download = worker.submit(() -> {
            try {
                JSONObject request = new JSONObject(json);
                String deviceId = request.getString("device_id");
                int channel = request.optInt("channel_id");
                if (session(deviceId, request, local, channel) != null) {
                    Bitmap frame = frame(deviceId, channel, request.optInt("stream_id"));
                    long minutes = Math.max(1, (request.getLong("end_time") - request.getLong("start_time")) / 60000);
                    try (OutputStream out = new FileOutputStream(path)) {
                        for (long i = 0; i < minutes; i++) {
                            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "download failed " + json, e);
            }
        });
    }

    private static void stopDownload() {
        try {
            if (download != null) {
                download.get();
            }
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
        }
    }

    private static void close(final int playerId) {
        run("close " + playerId, () -> {
            Stream stream = streams.get(playerId);
            if (stream != null) {
                stop(stream);
            }
        });
    }

    /**
     * The device behind a request, or null after answering session_status with the refusal: 401
     * when the platform is not logged in (LAN requests need no login), 402 for a wrong account.
     */
    private static SimDevice session(String deviceId, JSONObject request, boolean local, int channel) throws Exception {
        int code = 0;
        SimDevice device = null;
        if (!local && !login) {
            code = 401;
        } else {
            device = SimDevice.reach(deviceId);
            if (!device.accepts(request)) {
                code = 402;
            }
        }
        if (code != 0) {
            reply(answer("session_status", deviceId, channel, code));
            return null;
        }
        device.channel(channel);
        return device;
    }

    private static JSONObject answer(String type, String deviceId, int channel, int code) throws Exception {
        return new JSONObject().put("type", type).put("device_id", deviceId).put("channel_id", channel).put("code", code);
    }

    /**
     * HD/BD/Fluent: which of the main, sub and third streams the device offers.
     */
    private static JSONObject streamFlags(JSONObject reply, SimDevice device) throws Exception {
        int count = device.streamCount();
        return reply.put("HD", count > 0 ? 1 : 0).put("BD", count > 1 ? 1 : 0).put("Fluent", count > 2 ? 1 : 0)
                .put("dev_liveplay_code", 0);
    }

    private static void start(final Stream stream) throws Exception {
        stop(stream);
        stream.frames = 0;
        stream.ticks = worker.scheduleAtFixedRate(() -> {
            try {
                tick(stream);
            } catch (Exception e) {
                Log.e(TAG, "frame failed", e);
            }
        }, LATENCY, FRAME_TIME, TimeUnit.MILLISECONDS);
    }

    private static void stop(Stream stream) throws Exception {
        if (stream.ticks != null) {
            stream.ticks.cancel(false);
            stream.ticks = null;
        }
        if (stream.record != null) {
            stream.record.close();
            stream.record = null;
        }
    }

    /**
     * One frame of a playing stream: the picture goes to the view and the recording; the first one
     * reports the decoder started (7650, or 7826 with the frame size for a panorama view). Playback
     * also moves its time on (4615) and reports the end of the file once; a smart live stream
     * reports the face it tracks and, from time to time, what its face detection makes of it.
     */
    private static void tick(Stream stream) throws Exception {
        if (stream.paused) {
            return;
        }
        int playerId = idOf(stream);
        stream.frame = frame(stream.deviceId, stream.channel, stream.streamId);
        if (stream.view instanceof VideoAction) {
            ((VideoAction) stream.view).showFrame(stream.frame);
        }
        if (stream.record != null) {
            stream.frame.compress(Bitmap.CompressFormat.JPEG, 80, stream.record);
        }
        if (stream.frames++ == 0 && stream.view != null) {
            if (stream.view instanceof GLFrameSurface) {
                FrameSize size = new FrameSize();
                size.setFrameWidth(width);
                size.setFrameHeight(height);
                send(MSG_FRAME_SIZE, 0, size);
            } else {
                send(MSG_DECODE_SUCCESS, playerId, null);
            }
        }
        if (stream.playback && !stream.ended) {
            stream.time = Math.min(stream.end, stream.time + FRAME_TIME * stream.speed);
            PostCurrTime time = new PostCurrTime();
            time.setPlayerId(playerId);
            time.setCurrentTime(String.valueOf(stream.time));
            send(MSG_PLAYBACK_TIME, 0, time);
            if (stream.time >= stream.end) {
                stream.ended = true;
                reply(answer("file_end", stream.deviceId, stream.channel, 0));
            }
        }
        if (stream.smart && !stream.playback) {
            int left = (stream.frames * 20) % (width - 120);
            reply(answer("face_framework_point", stream.deviceId, stream.channel, 0).put("faces", new JSONArray()
                    .put(new JSONObject().put("left", left).put("top", 100).put("right", left + 120).put("bottom", 260))));
            if (stream.frames % FACE_FRAMES == 0) {
                detect(stream, Bitmap.createBitmap(stream.frame, left, 100, 120, 160));
            }
        }
    }

    /**
     * The device's face detection on the face cut from its frame, as its face mode says: a capture
     * (face_capture_attr) with the attributes read from the picture, and a comparison
     * (face_compare_result) naming the registered face it resembles most, when close enough. The
     * pictures are written into the stream's picture folder under the names the replies give.
     */
    private static void detect(Stream stream, Bitmap face) throws Exception {
        SimDevice device = SimDevice.reach(stream.deviceId);
        int mode = device.faceMode();
        long time = System.currentTimeMillis();
        String name = stream.deviceId + "_" + stream.channel + "_" + time;
        if ((mode & 1) != 0) {
            int height = face.getHeight();
            int[] all = mean(face, 0, height);
            int light = (all[0] + all[1] + all[2]) / 3;
            // older for a lighter face, a man for a redder one, glasses for a darker eye band, a hat for a darker top
            reply(answer("face_capture_attr", stream.deviceId, stream.channel, 0).put("face_attr", new JSONObject()
                    .put("age", 18 + light * 50 / 255).put("sex", all[0] >= all[2] ? 1 : 2)
                    .put("eyeocc", IntStream.of(mean(face, height / 3, height / 2)).sum() / 3 < light - 20 ? 2 : 1)
                    .put("headwear", IntStream.of(mean(face, 0, height / 5)).sum() / 3 < light - 20 ? 1 : 2)
                    .put("time", time).put("capture_pic", save(stream, face, name + ".jpg"))));
        }
        JSONArray faces = device.registeredFaces();
        JSONObject best = null;
        Bitmap bestPicture = null;
        int similarity = MATCH - 1;
        for (int i = 0; (mode & 2) != 0 && i < faces.length(); i++) {
            byte[] data = Base64.getDecoder().decode(faces.getJSONObject(i).getString("face_lib_data"));
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            int similar = picture == null ? 0 : similarity(face, picture);
            if (similar > similarity) {
                similarity = similar;
                best = faces.getJSONObject(i);
                bestPicture = picture;
            }
        }
        if (best != null) {
            reply(answer("face_compare_result", stream.deviceId, stream.channel, 0).put("face_attr", new JSONObject()
                    .put("name", best.getString("face_lib_name")).put("similarity", similarity).put("time", time)
                    .put("compare_cap_pic", save(stream, face, name + "_cap.jpg"))
                    .put("compare_lib_pic", save(stream, bestPicture, name + "_lib.jpg"))));
        }
    }

    /**
     * Mean red, green and blue of the picture's rows from top to bottom.
     */
    private static int[] mean(Bitmap picture, int top, int bottom) {
        long[] sum = new long[3];
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int pixel = picture.getPixel(x, y);
                sum[0] += Color.red(pixel);
                sum[1] += Color.green(pixel);
                sum[2] += Color.blue(pixel);
            }
        }
        long count = (long) (bottom - top) * picture.getWidth();
        return new int[]{(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count)};
    }

    /**
     * How alike two pictures are in percent: 100 less the mean colour difference of their 16x16
     * thumbnails.
     */
    private static int similarity(Bitmap a, Bitmap b) {
        Bitmap small = Bitmap.createScaledBitmap(a, 16, 16, true);
        Bitmap other = Bitmap.createScaledBitmap(b, 16, 16, true);
        long diff = 0;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int p = small.getPixel(x, y), q = other.getPixel(x, y);
                diff += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return (int) (100 - diff * 100 / (16 * 16 * 3 * 255));
    }

    private static String save(Stream stream, Bitmap picture, String name) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(stream.picDir, name))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return name;
    }

    private static int idOf(Stream stream) {
        for (Map.Entry<Integer, Stream> entry : streams.entrySet()) {
            if (entry.getValue() == stream) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * The device's picture: one colour per device and channel, brighter on the main stream.
     */
    private static Bitmap frame(String deviceId, int channel, int streamId) {
        float hue = Math.floorMod((deviceId + channel).hashCode(), 360);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{hue, 0.6f, streamId == 0 ? 0.9f : 0.7f}));
        return bitmap;
    }

    private static void reply(JSONObject json) {
        send(MSG_RESPONSE, 0, json.toString());
    }

    private static void send(int what, int arg1, Object obj) {
        if (classBound) {
            Message.obtain(NativeHandler.getInstance().getHandler(), what, arg1, 0, obj).sendToTarget();
        }
    }

    private static void run(final String call, final Task task) {
        log(call);
        worker.schedule(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Log.e(TAG, call + " failed", e);
            }
        }, LATENCY, TimeUnit.MILLISECONDS);
    }

    private static void runAndWait(final String call, final Task task) {
        log(call);
        try {
            worker.submit(() -> {
                task.run();
                return null;
            }).get();
        } catch (Exception e) {
            Log.e(TAG, call + " failed", e);
        }
    }

    private static void log(String call) {
        if (debug) {
            Log.d(TAG, call);
        }
    }
}
