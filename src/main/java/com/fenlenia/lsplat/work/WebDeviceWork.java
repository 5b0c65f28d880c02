/*
 * Handles commands 3001-3008, 3010, 3011 and 3017 against the cloud web service. Each case picks
 * keys from the params JSON, calls request, and maps the reply's data arrays into model beans
 * inside an event Result that carries the reply's code and message. items, plans, toEventMsg and
 * payResult are the shared mappers, and WebDeviceDetailWork reuses toEventMsg. A plan is bought in
 * two phases through pay: first an order is created and PayActivity is launched, then a later call
 * carrying order_id settles it. 3010 runs on a background thread and posts its result on EventBus,
 * while the other commands return theirs.
 */
package com.fenlenia.lsplat.work;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenlenia.lsplat.third.jpay.PayActivity;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.EventMsg;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.event.AlarmDeviceList;
import com.fenlenia.lsplat.work.mode.event.CloudDeviceEvent;
import com.fenlenia.lsplat.work.mode.event.CloudVideoEvent;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3xxx commands on the cloud web service: alarm events, cloud storage devices, plans,
 * payments and videos, and the LINE push switch.
 */
public class WebDeviceWork extends Work {

    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // 3009 falls outside these ranges and is left to other workers.
        return (cmd >= 3001 && cmd <= 3008) || cmd == 3010 || cmd == 3011 || cmd == 3017;
    }

    @Override
    public Result worked(int cmd, String params, int mode) {
        final JSONObject p;
        try {
            // Parsed once for every command. p is final because the 3010 Runnable captures it.
            p = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return new Result(cmd, PARAMS_ERROR);
        }
        switch (cmd) {
            case 3001: {
                JSONObject reply = request("alarm/devices", p);
                // A reply without a code counts as WEB_RESPONSE_ERROR. A missing devices array
                // still gives an event, with an empty list.
                AlarmDeviceList event = new AlarmDeviceList(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
                List<AlarmDeviceInfo> list = new ArrayList<>();
                for (JSONObject d : items(reply, "devices")) {
                    AlarmDeviceInfo info = new AlarmDeviceInfo();
                    info.setDevice_id(d.optString("device_id"));
                    info.setDevice_name(d.optString("device_name"));
                    info.setLast_time(d.optString("last_time"));
                    info.setLimit_days(d.optString("limit_days"));
                    info.setPic(d.optString("pic"));
                    list.add(info);
                }
                event.setAlarmDeviceLists(list);
                return withMsg(event, reply);
            }
            case 3002: {
                // pick forwards only the keys present in params, so timeStamp and am_id may be
                // left out.
                JSONObject reply = request("alarm/events", pick(p, "device_id", "timeStamp", "am_id"));
                EventMsgEvent event = new EventMsgEvent(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
                List<EventMsg> list = new ArrayList<>();
                for (JSONObject e : items(reply, "events")) {
                    list.add(toEventMsg(e));
                }
                event.setEventMsgs(list);
                return withMsg(event, reply);
            }
            case 3008:
                // am_ids is forwarded in whatever form the caller gave it.
                return answer(cmd, request("alarm/delete", pick(p, "am_ids")));
            case 3003: {
                JSONObject reply = request("cloud/devices", p);
                CloudDeviceEvent event = new CloudDeviceEvent(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
                List<CloudDeviceBean> list = new ArrayList<>();
                for (JSONObject d : items(reply, "devices")) {
                    CloudDeviceBean bean = new CloudDeviceBean();
                    bean.setDevice_id(d.optString("device_id"));
                    bean.setDevice_name(d.optString("device_name"));
                    bean.setDevice_model(d.optString("device_model"));
                    List<CloudDeviceBean.CloudChannelBean> channels = new ArrayList<>();
                    // items gets the device object here, which has no code key, so channels is
                    // read from the device itself rather than from a data member.
                    for (JSONObject c : items(d, "channels")) {
                        CloudDeviceBean.CloudChannelBean channel = new CloudDeviceBean.CloudChannelBean();
                        channel.setChannel(c.optInt("channel"));
                        channel.setChannel_name(c.optString("channel_name"));
                        channels.add(channel);
                    }
                    bean.setCloudChannelList(channels);
                    list.add(bean);
                }
                event.setCloudDeviceBeans(list);
                return withMsg(event, reply);
            }
            case 3004:
            case 3005: {
                // 3004 and 3005 send the same request and differ only in the cmd the event
                // carries.
                JSONObject reply = request("cloud/videos", pick(p, "device_id", "vl_id", "time", "channel"));
                CloudVideoEvent event = new CloudVideoEvent(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
                List<CloudVideoBean> list = new ArrayList<>();
                for (JSONObject v : items(reply, "videos")) {
                    CloudVideoBean bean = new CloudVideoBean();
                    bean.setVl_id(v.optString("vl_id"));
                    bean.setDevice_id(v.optString("device_id"));
                    bean.setCreate_time(v.optString("create_time"));
                    bean.setVideo_url(v.optString("video_url"));
                    list.add(bean);
                }
                event.setCloudVideoBeans(list);
                return withMsg(event, reply);
            }
            case 3006: {
                JSONObject reply = request("cloud/plans", pick(p, "device_id", "channel"));
                OrderItemEvent event = new OrderItemEvent(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
                List<OrderItem> list = new ArrayList<>();
                for (JSONObject o : items(reply, "items")) {
                    OrderItem item = new OrderItem();
                    item.setType(o.optString("type"));
                    // Each plan item holds a separate array per currency, which plans reads from
                    // the item itself.
                    item.setCouldTypeCNYList(plans(o, "cny"));
                    item.setCouldTypeUSDList(plans(o, "usd"));
                    list.add(item);
                }
                event.setOrderItems(list);
                JSONObject data = reply.optJSONObject("data");
                if (data != null) {
                    event.setmTimeInfo(data.optString("time_info"));
                    event.setmIsActive(data.optString("is_active"));
                }
                return withMsg(event, reply);
            }
            case 3007:
                // Claiming the free plan answers like a payment, with time_info and use_cloud when
                // data is present.
                return payResult(cmd, request("cloud/free", pick(p, "device_id", "pfe_id", "channel")));
            case 3010:
                // Sent on the UI thread (mode 2): the order and its payment go to the background.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject bean;
                        try {
                            // could_type_bean holds a JSON object as a string. If it is missing or
                            // not an object, the empty bean gives an empty pfe_id and the order is
                            // still requested.
                            bean = new JSONObject(p.optString("could_type_bean"));
                        } catch (JSONException e) {
                            bean = new JSONObject();
                        }
                        // The channel comes from channelID here, but from channel in 3011.
                        PayResultEvent event = pay(3010, p, p.optInt("channelID"), bean.optString("pfe_id"));
                        // A null event means PayActivity was launched and will answer for itself,
                        // so nothing is posted.
                        if (event != null) {
                            postEvent(event);
                        }
                    }
                }, 1);
                // The caller gets null at once, and the result arrives only as an EventBus event.
                return null;
            case 3011:
                // Runs on the calling thread and returns the settle result, or null once
                // PayActivity has been launched.
                return pay(cmd, p, p.optInt("channel"), p.optString("pfe_id"));
            case 3017: {
                // SettingActivity shows the switch on for 0 and off for any other answer, so a
                // switch turned off answers 1.
                Result result = answer(cmd, request("push/line", pick(p, "switch")));
                // For example, switch false with code 0 gives Result(3017, 1). Switch true with
                // code 0, and any failure code, pass through unchanged.
                return result.getExecResult() == 0 && !p.optBoolean("switch") ? new Result(cmd, 1) : result;
            }
        }
        return null;
    }

    /** The objects of the array key of the reply's data (or of an object itself). */
    private static List<JSONObject> items(JSONObject o, String key) {
        // A reply has a code, so its array is looked up in data; a plain object such as a plan
        // item is searched directly. So items(reply, "devices") reads reply.data.devices, and
        // items(o, "cny") reads o.cny.
        JSONObject data = o.has("code") ? o.optJSONObject("data") : o;
        JSONArray array = data == null ? null : data.optJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        // A missing data object or array yields an empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static Result withMsg(Result event, JSONObject reply) {
        // The null fallback leaves errMsg null when the reply has no msg.
        event.setErrMsg(reply.optString("msg", null));
        return event;
    }

    /**
     * Protected and static so that WebDeviceDetailWork can map the single event of 4005 with the
     * same fields.
     */
    protected static EventMsg toEventMsg(JSONObject e) {
        EventMsg msg = new EventMsg();
        msg.setAm_id(e.optString("am_id"));
        msg.setDevice_id(e.optString("device_id"));
        msg.setDevice_name(e.optString("device_name"));
        msg.setCreate_time(e.optString("create_time"));
        msg.setType(e.optString("type"));
        msg.setPic(e.optString("pic"));
        return msg;
    }

    private static List<CouldTypeBean> plans(JSONObject item, String key) {
        List<CouldTypeBean> list = new ArrayList<>();
        for (JSONObject o : items(item, key)) {
            CouldTypeBean bean = new CouldTypeBean();
            bean.setPfeId(o.optString("pfe_id"));
            bean.setName(o.optString("name"));
            bean.setPrice(o.optString("price"));
            bean.setCurrency(o.optString("currency"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Shared by 3007 and both phases of pay. time_info and use_cloud are set only when the reply
     * has data.
     */
    private static PayResultEvent payResult(int cmd, JSONObject reply) {
        PayResultEvent event = new PayResultEvent(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
        JSONObject data = reply.optJSONObject("data");
        if (data != null) {
            event.setmTimeInfo(data.optString("time_info"));
            event.setmUseCloud(data.optString("use_cloud"));
        }
        event.setErrMsg(reply.optString("msg", null));
        return event;
    }

    /**
     * Buys a plan: the cloud web service opens an order, which PayActivity pays through PayPal
     * (3010) or WeChat Pay (3011); PayActivity answers the failure itself, or after a payment sends
     * the order_id back here, and the cloud web service then settles it with the billing side,
     * which answers whether it was paid.
     */
    private PayResultEvent pay(int cmd, JSONObject p, int channel, String pfeId) {
        // Second phase: an order_id means the order already exists and went through PayActivity,
        // so only settlement is requested.
        if (p.has("order_id")) {
            return payResult(cmd, request("cloud/pay", pick(p, "order_id")));
        }
        // First phase: the order body is built fresh from device_id, the chosen channel and
        // pfe_id, not picked from p.
        JSONObject order = request("cloud/order", put(put(put(new JSONObject(), "device_id", p.optString("device_id")),
                "channel", channel), "pfe_id", pfeId));
        JSONObject data = order.optJSONObject("data");
        // No data means no order was created, so the failure reply is answered as a payment
        // result.
        if (data == null) {
            return payResult(cmd, order);
        }
        Context context = BitdogInterface.getInstance().getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not an Activity. jsondata is the order data with user_id, device_id and channel added to
        // it in place, so data still holds order_id when oId is read.
        context.startActivity(new Intent(context, PayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("jsondata", put(put(put(data, "user_id", p.optString("user_id")), "device_id", p.optString("device_id")),
                        "channel", channel).toString())
                .putExtra("cmd", cmd).putExtra("oId", data.optString("order_id")));
        // Null tells the caller that PayActivity now owns the answer.
        return null;
    }
}
