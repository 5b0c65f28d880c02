/*
 * Draws the plans of one pay method with a chosen mark, plus the pay-method and pay buttons, all
 * from the fragment's fields. getInstance or requestData set the plan map, the current key and the
 * active flag. changeData swaps the key and the choice when the activity switches pay methods for
 * both tabs. Every change ends in upDateView, which recolors the method buttons, sets buy or renew
 * and redraws PlanAdapter, which reads the fragment's current plan list directly instead of
 * keeping its own copy. Clicks never change the key here; they post events and wait for the
 * activity to call back.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.bean.ChangeOrPayEvent;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One plan tab of CloudDeviceActivity (motion or all-day recording). The map holds the plans per
 * pay method: "wechatdata" (CNY, WeChat Pay) and "PAYPALdata" (USD, PayPal). The user picks a
 * plan and pays; a free plan is claimed instead. Every choice goes to the activity as a
 * ChangeOrPayEvent: "wechatpay"/"paypalpay" switch both tabs, "confirmpay" pays, "freegiftorder"
 * claims.
 */
public class AlertPushFragment extends BaseFragment implements View.OnClickListener {

    private static final String WECHAT_DATA = "wechatdata";
    private static final String PAYPAL_DATA = "PAYPALdata";

    /**
     * Maps a pay method key to its plans; dataKey picks the list shown, and a key with no entry
     * shows the empty text.
     */
    private Map<String, List<CouldTypeBean>> dataMap;
    private String dataKey;
    /**
     * "1" while the channel's cloud service runs, so paying renews it.
     */
    private String isActive;
    /**
     * pfe id of the chosen plan, null before a choice.
     */
    private String chooseId;
    private PlanAdapter adapter;
    private TextView mEmpty;
    private TextView mWechat;
    private TextView mPaypal;
    private TextView mPay;

    /**
     * Values go into fields, not arguments, and are drawn once onCreateView runs.
     */
    public static AlertPushFragment getInstance(Map<String, List<CouldTypeBean>> map, String key, String isActive) {
        AlertPushFragment fragment = new AlertPushFragment();
        fragment.dataMap = map;
        fragment.dataKey = key;
        fragment.isActive = isActive;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_push, container, false);
        RecyclerView recycle = view.findViewById(R.id.plan_recycle);
        mEmpty = view.findViewById(R.id.plan_empty);
        mWechat = view.findViewById(R.id.pay_wechat);
        mPaypal = view.findViewById(R.id.pay_paypal);
        mPay = view.findViewById(R.id.plan_pay);
        recycle.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new PlanAdapter();
        recycle.setAdapter(adapter);
        mWechat.setOnClickListener(this);
        mPaypal.setOnClickListener(this);
        mPay.setOnClickListener(this);
        upDateView();
        return view;
    }

    @Override
    public void languageChanged() {

    }

    /**
     * New plans from a reload of the activity.
     */
    public void requestData(Map<String, List<CouldTypeBean>> map, String key, String isActive) {
        // Replaces the map but keeps chooseId, so a plan chosen before the reload stays checked if
        // its pfe id is still listed.
        this.dataMap = map;
        this.dataKey = key;
        this.isActive = isActive;
        upDateView();
    }

    /**
     * Shows the plans of pay method key; orderID stays chosen if it is one of them.
     */
    public void changeData(String key, String orderID) {
        dataKey = key;
        // The id is kept as given; if the new list lacks it, no row is checked and paying only
        // toasts.
        chooseId = orderID;
        upDateView();
    }

    private List<CouldTypeBean> getPlans() {
        return dataMap == null ? null : dataMap.get(dataKey);
    }

    /**
     * Before onCreateView there is nothing to draw; onCreateView draws the data then.
     */
    private void upDateView() {
        if (adapter == null) {
            return;
        }
        List<CouldTypeBean> plans = getPlans();
        mEmpty.setVisibility(plans == null || plans.isEmpty() ? View.VISIBLE : View.GONE);
        // The current pay method is shown red and the other grey.
        mWechat.setTextColor(WECHAT_DATA.equals(dataKey) ? Color.parseColor("#e60012") : Color.parseColor("#b0b0b0"));
        mPaypal.setTextColor(PAYPAL_DATA.equals(dataKey) ? Color.parseColor("#e60012") : Color.parseColor("#b0b0b0"));
        mPay.setText("1".equals(isActive) ? R.string.popups_renew : R.string.popups_buy);
        adapter.notifyDataSetChanged();
    }

    private CouldTypeBean getChosenPlan() {
        List<CouldTypeBean> plans = getPlans();
        // Matched by pfe id in the list now shown, so a choice from the other pay method's list
        // counts as none.
        if (plans != null && chooseId != null) {
            for (CouldTypeBean plan : plans) {
                if (chooseId.equals(plan.getPfeId())) {
                    return plan;
                }
            }
        }
        return null;
    }

    /**
     * A plan priced 0 (e.g. "0" or "0.00") is a free gift.
     */
    private static boolean isFree(CouldTypeBean plan) {
        // Compares by sign rather than equals, so scale is ignored; the price must be a decimal
        // string or BigDecimal throws.
        return new BigDecimal(plan.getPrice()).signum() == 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_wechat:
                // Tapping the method already shown does nothing; otherwise the current choice
                // rides along so the activity can hand it back through changeData.
                if (!WECHAT_DATA.equals(dataKey)) {
                    EventBus.getDefault().post(new ChangeOrPayEvent("wechatpay", chooseId, null));
                }
                break;
            case R.id.pay_paypal:
                if (!PAYPAL_DATA.equals(dataKey)) {
                    EventBus.getDefault().post(new ChangeOrPayEvent("paypalpay", chooseId, null));
                }
                break;
            case R.id.plan_pay:
                CouldTypeBean plan = getChosenPlan();
                // No choice, or a choice not in the shown list, only toasts.
                if (plan == null) {
                    ToastUtils.ToastMessage(getContext(), getString(R.string.popups_choose_plan));
                    return;
                }
                // Carries both the id and the plan; a free plan is claimed rather than paid.
                EventBus.getDefault().post(new ChangeOrPayEvent(isFree(plan) ? "freegiftorder" : "confirmpay",
                        plan.getPfeId(), plan));
                break;
        }
    }

    /**
     * Inner class, so it reads the fragment's chosen id and plan list on every bind; the notify in
     * upDateView covers list changes.
     */
    class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_push_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // getPlans is non-null here because getItemCount returned more than zero from it.
            final CouldTypeBean plan = getPlans().get(position);
            holder.name.setText(plan.getName());
            // Free plans show the free label; others show currency and price separated by a space.
            holder.price.setText(isFree(plan) ? getString(R.string.popups_free)
                    : String.format("%s %s", plan.getCurrency(), plan.getPrice()));
            // pfe ids must be non-null; chooseId may be null, which checks no row.
            holder.choose.setImageResource(plan.getPfeId().equals(chooseId) ? R.drawable.icon_checked_3x : R.drawable.icon_uncheck_3x);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is redrawn so the previously checked row clears.
                    chooseId = plan.getPfeId();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            List<CouldTypeBean> plans = getPlans();
            return plans == null ? 0 : plans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView choose;
            TextView name;
            TextView price;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                choose = itemView.findViewById(R.id.plan_choose);
                name = itemView.findViewById(R.id.plan_name);
                price = itemView.findViewById(R.id.plan_price);
            }
        }
    }
}
