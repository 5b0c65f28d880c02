/*
 * Parses one native reply, once and at construction, into final scalar fields plus three derived
 * parts: a list of RecordTimeBean, a list of FaceParseInfo boxes and an optional FaceAttrInfo.
 * parse() is the only way to build one, because the constructor is private, and it turns malformed
 * text into null instead of throwing. Missing keys never cause a failure. Strings default to "",
 * most numbers to 0, and conn_type and stream_id to -1, so that "not sent" can be told apart from
 * a real 0.
 */
package com.pellarel.player.bean;

import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON reply of the device SDK (message 7827). Keys: "type", "device_id", "channel_id", "code"
 * (0 = ok), "percent", "conn_type", "stream_id", "HD"/"BD"/"Fluent" (stream flags),
 * "dev_liveplay_code", "record_times" ([{"start_time","end_time","file_type"}], milliseconds),
 * "face_attr" ({"name","sex","age","eyeocc","headwear","similarity","time","capture_pic",
 * "compare_cap_pic","compare_lib_pic"}) and "faces" ([{"left","top","right","bottom"}]).
 * The whole reply stays readable through getJson() for type-specific data (device parameters).
 */
public class JniResponseBean {
    /**
     * Kept whole so callers can read keys that this class does not map.
     */
    private final JSONObject json;
    private final String type;
    private final String deviceId;
    private final int channelId;
    private final int responseCode;
    private final int percent;
    private final int connType;
    private final int stream_id;
    private final int HD;
    private final int BD;
    private final int fluent;
    private final int dev_liveplay_code;
    private final List<RecordTimeBean> recordTimes = new ArrayList<>();
    private final List<FaceParseInfo> faceInfos = new ArrayList<>();
    private FaceAttrInfo faceAttrInfo;

    private JniResponseBean(JSONObject json) {
        this.json = json;
        // optString gives "" for a missing key, so getType and getDeviceId never return null.
        type = json.optString("type");
        deviceId = json.optString("device_id");
        channelId = json.optInt("channel_id");
        responseCode = json.optInt("code");
        percent = json.optInt("percent");
        // The default is -1 rather than 0 because 0 is itself a connection kind; stream_id below
        // uses the same default.
        connType = json.optInt("conn_type", -1);
        stream_id = json.optInt("stream_id", -1);
        HD = json.optInt("HD");
        BD = json.optInt("BD");
        fluent = json.optInt("Fluent");
        dev_liveplay_code = json.optInt("dev_liveplay_code");
        JSONArray times = json.optJSONArray("record_times");
        // The null check sits in the loop condition, so a missing or non-array record_times leaves
        // the list empty. Entries that are not objects are skipped: for example,
        // [{"start_time":1000,"end_time":5000,"file_type":1}, 7] yields one RecordTimeBean.
        for (int i = 0; times != null && i < times.length(); i++) {
            JSONObject item = times.optJSONObject(i);
            if (item != null) {
                RecordTimeBean time = new RecordTimeBean();
                // A missing start_time, end_time or file_type reads as 0.
                time.setStartTime(item.optLong("start_time"));
                time.setEndTime(item.optLong("end_time"));
                time.setFileType(item.optInt("file_type"));
                recordTimes.add(time);
            }
        }
        JSONArray faces = json.optJSONArray("faces");
        for (int i = 0; faces != null && i < faces.length(); i++) {
            JSONObject item = faces.optJSONObject(i);
            if (item != null) {
                FaceParseInfo face = new FaceParseInfo();
                face.setLeft(item.optInt("left"));
                face.setTop(item.optInt("top"));
                face.setRight(item.optInt("right"));
                face.setBottom(item.optInt("bottom"));
                faceInfos.add(face);
            }
        }
        // faceAttrInfo stays null when face_attr is absent, so callers must check it before use.
        // When it is present, it also carries the reply's type.
        JSONObject attr = json.optJSONObject("face_attr");
        if (attr != null) {
            faceAttrInfo = new FaceAttrInfo();
            faceAttrInfo.setType(type);
            faceAttrInfo.setName(attr.optString("name"));
            faceAttrInfo.setSex(attr.optInt("sex"));
            faceAttrInfo.setAge(attr.optInt("age"));
            faceAttrInfo.setEyeocc(attr.optInt("eyeocc"));
            faceAttrInfo.setHeadwear(attr.optInt("headwear"));
            faceAttrInfo.setSimilarity(attr.optInt("similarity"));
            faceAttrInfo.setTime(attr.optLong("time"));
            faceAttrInfo.setCapturePicName(attr.optString("capture_pic"));
            faceAttrInfo.setCompareCapPicName(attr.optString("compare_cap_pic"));
            faceAttrInfo.setCompareLibPicName(attr.optString("compare_lib_pic"));
        }
    }

    /**
     * Reads a reply; null when the text is not a JSON object.
     */
    public static JniResponseBean parse(String text) {
        try {
            // Text that is valid JSON but not an object, such as "[1]", also throws JSONException
            // and therefore gives null.
            return new JniResponseBean(new JSONObject(text));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getPercent() {
        return percent;
    }

    /** Connection kind: 0/1 LAN, 3 UPnP, 4 P2P, 6 relay; -1 when not told. */
    public int getConnType() {
        return connType;
    }

    /** Stream the device chose, -1 when not told. */
    public int getStream_id() {
        return stream_id;
    }

    public int getHD() {
        return HD;
    }

    public int getBD() {
        return BD;
    }

    public int getFluent() {
        return fluent;
    }

    public int getDev_liveplay_code() {
        return dev_liveplay_code;
    }

    public List<RecordTimeBean> getRecordTimes() {
        // Returns the bean's own list, not a copy. It is empty, never null, when the reply had no
        // records.
        return recordTimes;
    }

    public FaceAttrInfo getFaceAttrInfo() {
        return faceAttrInfo;
    }

    public List<FaceParseInfo> getFaceInfos() {
        // Returns the same list object on every call; it is empty when the reply had no faces.
        return faceInfos;
    }

    @Override
    public String toString() {
        // Prints the stored JSON, so the output shows every key the device sent, whether mapped
        // here or not.
        return json.toString();
    }
}
