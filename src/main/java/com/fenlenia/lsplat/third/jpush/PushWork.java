/*
 * Routes commands 2006 to 2009 to JPushAction and leaves all other commands to the base Work.
 * Command 2007 starts or stops push according to the stored status, 2008 stores the open status
 * and starts push, and 2009 stops it. Whichever branch runs, the value returned is the one from
 * super.worked.
 */
package com.fenlenia.lsplat.third.jpush;

import com.fenlenia.lsplat.work.Work;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONObject;

public class PushWork extends Work {

    private JPushAction jPushAction = new JPushAction();

    @Override
    public void init() {
        jPushAction.init();
    }

    @Override
    public boolean isMyCmd(int cmdType) {
        // Claims the four push commands and defers every other command to the base class.
        if (cmdType >= 2006 && cmdType <= 2009)
            return true;
        return super.isMyCmd(cmdType);
    }

    @Override
    public Result worked(int cmdType, String tag, int target) {
        switch (cmdType) {
            case 2006:
                jPushAction.checkJpushTag();
                break;
            case 2007:
                if (JPushAction.isOpen())
                    jPushAction.startJPush(tag);
                else {
                    jPushAction.stopJPush();
                }
                break;
            case 2008:
                JPushAction.openClose(true);
                jPushAction.startJPush(tag);
                break;
            case 2009:
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    // Example: {"record_status":1} keeps the stored status even though push still
                    // stops. A value of 0, a missing field or unparseable text stores the closed
                    // status.
                    int recordSt = jsonObject.optInt("record_status", 0);
                    if (0 == recordSt)
                        JPushAction.openClose(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    JPushAction.openClose(false);
                }
                jPushAction.stopJPush();
                break;
        }
        return super.worked(cmdType, tag, target);
    }
}
