/*
 * Handles commands 4002, 4005, 4007, 4008 and 4010. Each one parses the params JSON, forwards the
 * needed keys to a cloud web service path through Work's request, and turns the reply into a
 * Result. 4005 builds a push-event object from one alarm event through WebDeviceWork.toEventMsg.
 * When account deletion (4010) succeeds, it also clears the local sign-in state.
 */
package com.fenlenia.lsplat.work;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.event.JpushSingleEventMsg;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 4xxx commands on the cloud web service: unbind applications, one alarm event, playback
 * settings of a device channel and deleting the account.
 */
public class WebDeviceDetailWork extends Work {

    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Commands outside this set are left to other workers.
        return cmd == 4002 || cmd == 4005 || cmd == 4007 || cmd == 4008 || cmd == 4010;
    }

    @Override
    public Result worked(int cmd, String params, int mode) {
        JSONObject p;
        try {
            // Empty params count as an empty object. Text that is not a JSON object answers
            // PARAMS_ERROR without sending any request.
            p = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return new Result(cmd, PARAMS_ERROR);
        }
        switch (cmd) {
            case 4002: {
                JSONObject apply = pick(p, "device_id", "email");
                // The pic param is a local file path. An unreadable file sends an empty pic
                // instead of failing the request.
                String pic = fileBase64(p.optString("pic"));
                return answer(cmd, request("device/unbind_apply", put(apply, "pic", pic == null ? "" : pic)));
            }
            case 4005: {
                JSONObject reply = request("alarm/event", pick(p, "am_id"));
                // A reply without a code gives the event WEB_RESPONSE_ERROR.
                JpushSingleEventMsg event = new JpushSingleEventMsg(cmd, reply.optInt("code", WEB_RESPONSE_ERROR));
                JSONObject data = reply.optJSONObject("data");
                // Here data is the event object itself, not an array, and a reply without data
                // leaves the event's messages unset.
                if (data != null)
                    event.setEventMsgs(WebDeviceWork.toEventMsg(data));
                event.setErrMsg(reply.optString("msg", null));
                return event;
            }
            case 4007:
                // 4007 and 4008 call the same path and differ only in sending data_rate or
                // video_type.
                return answer(cmd, request("device/replay", pick(p, "device_id", "channel", "data_rate")));
            case 4008:
                return answer(cmd, request("device/replay", pick(p, "device_id", "channel", "video_type")));
            case 4010: {
                // Read before the request, because logout() empties WorkContext.ACCOUNT and the
                // login record for that account is deleted afterwards.
                String account = WorkContext.ACCOUNT;
                Result result = answer(cmd, request("user/delete", p));
                if (result.getExecResult() == 0) {
                    // signed out as the drawer's "Log out" leaves the app
                    BitdogInterface.getInstance().putData("islogin", "false");
                    StringCache.getInstance().addCache("exit_login_status", "false");
                    logout();
                    DBAction.getInstance().deleteLoginRecord(account);
                }
                return result;
            }
        }
        return null;
    }
}
