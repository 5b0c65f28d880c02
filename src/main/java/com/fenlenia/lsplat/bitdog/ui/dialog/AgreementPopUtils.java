/*
 * Builds an agreement popup for one of three feature types, or returns null when the context is
 * null, the type is unknown, or the required consents are already stored. Consent lives in
 * StringCache under three keys: VR and feedback need the main key and "app1", while cloud storage
 * also needs "app0". The text is assembled by LinkTextViewUtils from a string array, with
 * clickable spans at set indices that open WebActivity pages. "Agree" writes the flags and runs
 * the agreement callback, and the cancel button runs the cancel callback. The caller must show the
 * returned popup and handle null.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.FirstAgreeActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.WebActivity;
import com.fenlenia.lsplat.bitdog.utils.LinkTextViewUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：
 *      弹窗工具类
 */
public class AgreementPopUtils {


    /**
     * Only the distinctness of these three values matters; createPop rejects any other type.
     */
    public static final int VR_POP = 0x399;
    public static final int FEEDBACK_POP = 0x1f8;
    public static final int CLOUD_STORAGE_POP = 0x1f7;


    /**
     * @param context               上下文
     * @param popType               弹窗类型
     * @param agreementClickListener 同意点击
     * @param cancelClickListener    暂不使用点击
     * @return 弹窗
     */
    public static AppSettingPopup createPop(Context context, int popType, Runnable agreementClickListener, Runnable cancelClickListener) {
        if(context == null) {
            return null;
        }
        else if(popType != VR_POP && popType != FEEDBACK_POP && popType != CLOUD_STORAGE_POP) {
            return null;
        }
        // An empty default means a missing key never equals SURE_AGREE_START, so that flag reads
        // as false.
        String agreeStart = StringCache.getInstance().queryCache(FirstAgreeActivity.AGREE_START_APP_KEY, "");
        String agreeOther1Start = StringCache.getInstance().queryCache("key_other_agree_start_app1", "");
        String agreeOther0Start = StringCache.getInstance().queryCache("key_other_agree_start_app0", "");

        boolean agreeStartFlag = FirstAgreeActivity.SURE_AGREE_START.equals(agreeStart);
        boolean agreeOther1StartFlag = FirstAgreeActivity.SURE_AGREE_START.equals(agreeOther1Start);
        boolean agreeOther0StartFlag = FirstAgreeActivity.SURE_AGREE_START.equals(agreeOther0Start);

        // For example, VR with the main and app1 keys agreed returns null even if app0 was never
        // agreed; cloud storage needs all three keys.
        if ((popType == VR_POP || popType == FEEDBACK_POP) && agreeStartFlag && agreeOther1StartFlag) {
            return null;
        } else if (popType == CLOUD_STORAGE_POP && agreeStartFlag && agreeOther1StartFlag && agreeOther0StartFlag) {
            return null;
        }

        AppSettingPopup agreePop = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        agreePop.agreement();

        // Map keys are indexes into dataStrArr. In each type, index 1 (user agreement) opens
        // WebActivity page 2 and index 3 (private agreement) opens page 1. Cloud storage adds
        // index 5, which opens page 0.
        Map<Integer, ClickableSpan> map = new HashMap<>();
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(context, 2);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(context, 1);
            }
        };
        ClickableSpan clickableSpan0 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(context, 0);
            }
        };

        // Stays null only if the switch reaches default, which the type check above already
        // excludes; the null check below still guards that path.
        String[] dataStrArr = null;
        switch (popType) {
            case VR_POP:
                dataStrArr = new String[]{
                        context.getString(R.string.fip_vr_Interncom_Agreement_Tip),
                        context.getString(R.string.user_agreement),
                        context.getString(R.string.fip_feedback_Agreement_Tip_and),
                        context.getString(R.string.private_agreement),
                        context.getString(R.string.fip_feedback_Agreement_Tip_end)
                };
                map.put(1, clickableSpan2);
                map.put(3, clickableSpan1);
                break;
            case FEEDBACK_POP:
                dataStrArr = new String[]{
                        context.getString(R.string.fip_feedback_Agreement_Tip),
                        context.getString(R.string.user_agreement),
                        context.getString(R.string.fip_feedback_Agreement_Tip_and),
                        context.getString(R.string.private_agreement),
                        context.getString(R.string.fip_feedback_Agreement_Tip_end)
                };
                map.put(1, clickableSpan2);
                map.put(3, clickableSpan1);
                break;
            case CLOUD_STORAGE_POP:
                // Seven parts, with the linked texts at the odd indexes 1, 3 and 5 mapped below.
                dataStrArr = new String[]{
                        context.getString(R.string.fip_cloud_storage_Agreement_Tip),
                        context.getString(R.string.user_agreement),
                        context.getString(R.string.fip_cloud_storage_Agreement_Tip_fh),
                        context.getString(R.string.private_agreement),
                        context.getString(R.string.fip_feedback_Agreement_Tip_and),
                        context.getString(R.string.cloud_storage_agreement),
                        context.getString(R.string.fip_feedback_Agreement_Tip_end),
                };
                map.put(1, clickableSpan2);
                map.put(3, clickableSpan1);
                map.put(5, clickableSpan0);
                break;
            default:
                break;
        }
        if(dataStrArr == null) {
            return null;
        }
        LinkTextViewUtils.linkText(agreePop.getContentTextView(), dataStrArr, map);
        agreePop.setSureText(context.getString(R.string.agree_rule));
        agreePop.setPermissText(context.getString(R.string.no_agree));
        agreePop.setClick(true);    // 设置为true，关闭弹窗时不回调取消监听
        agreePop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent flags are written on "Agree", so the next call for the same type returns null.
                StringCache.getInstance().addCache(FirstAgreeActivity.AGREE_START_APP_KEY, FirstAgreeActivity.SURE_AGREE_START);
                StringCache.getInstance().addCache("key_other_agree_start_app1", FirstAgreeActivity.SURE_AGREE_START);
                // Only the cloud storage prompt covers the extra key that its own early-return
                // check requires.
                if (popType == CLOUD_STORAGE_POP) {
                    StringCache.getInstance().addCache("key_other_agree_start_app0", FirstAgreeActivity.SURE_AGREE_START);
                }
                // The click flag was set to true at creation, so this dismiss makes the dismiss
                // listener return early and the cancel callback is not also run.
                agreePop.dismiss();
                if(agreementClickListener != null) {
                    agreementClickListener.run();
                }
            }
        });
        agreePop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set again before dismissing so the dismiss listener skips its own
                // cancel call and the callback runs exactly once here.
                agreePop.setClick(true);
                agreePop.dismiss();
                if(cancelClickListener != null) {
                    cancelClickListener.run();
                }
            }
        });
        agreePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A true flag means a button already decided the outcome, so this listener runs
                // the cancel callback only while isClick() is false.
                if(agreePop.isClick()) {
                    return;
                }
                if(cancelClickListener != null) {
                    cancelClickListener.run();
                }
            }
        });
        return agreePop;
    }

}
