/*
 * Shows one day of event messages for a device in a pull-to-refresh list, and lets the user page
 * through days and delete selected messages. Intent extras supply the device, a start timestamp,
 * an id and a day limit; onCreate turns the timestamp into the start of the local day and asks for
 * that day's events with command 3002. Replies come back through the subscriber methods: an
 * EventMsgEvent fills or extends the shared datas list, and a Result for command 3008 ends edit
 * mode and reloads the day. The fields cn, currentTime and isRefreshMode are shared state that the
 * date buttons, the request methods and the reply handlers all read and change.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.EventGroupAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EventMsg;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class EventGroupActivity extends BaseActivity implements View.OnClickListener, EventGroupAdapter.ChooseStatusListener {

    private FrameLayout mLastDate;
    private FrameLayout mNextDate;
    private TextView mEventGroupDate;
    private TextView limit_days_tv;
    /**
     * The list of loaded messages; load takes its paging id from the last entry, and the reply
     * handler either replaces the contents or appends to them.
     */
    private List<EventMsg> datas = new ArrayList<>();
    /**
     * True after refresh and false after load; the reply handler and finishLoadData use it to
     * decide between replacing and appending, and which animation to close.
     */
    private boolean isRefreshMode = false;
    private EventGroupAdapter adapter;
    private ClassicsHeader mClassicsHeader;
    /**
     * Calendar of the day being shown; the date buttons move it and checkDate measures it against
     * now.
     */
    private Calendar cn;
    private String devicId;
    private String validTime;
    private RecyclerViewForEmpty mEventRecycle;
    private SmartRefreshLayout refreshLayout;
    private String am_id;
    private int intervalDays;
    /**
     * Start of the shown day in epoch seconds, as a string, sent as timeStamp in every 3002
     * request.
     */
    private String currentTime;
    private TitleView mTitle;
    private LinearLayout mImageBottomLl;
    private TextView mSeleceAll;
    private TextView mDeleteBtn;

    /**
     * 是否可以编辑图片
     */
    private boolean isCanEditorImg = false;
    private boolean isSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, which reads intervalDays, and before the timestamp math below,
        // which reads validTime.
        getIntentData();
        setContentView(R.layout.activity_event_group);
        try {
            // Appending "000" turns the seconds string into milliseconds; a null or non-numeric
            // value throws here, currentTime stays null, and getNowTime then falls back to the
            // system clock.
            long longTime = Long.parseLong(validTime + "000");
            int now_offset = TimeZone.getDefault().getRawOffset();
            // Subtracts the time elapsed since local midnight (found with the raw zone offset),
            // then converts back to seconds. With an offset of 28800000 and validTime "86400":
            // 86400000 + 28800000 = 115200000, mod 86400000 = 28800000, and 86400000 − 28800000 =
            // 57600000 ms, so currentTime is "57600".
            currentTime = String.valueOf((longTime - ((longTime + now_offset) % (1000 * 3600 * 24))) / 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        initView();
        // Runs after initView, because refreshLayout is only assigned there.
        setPullRefresher();
        showProgressDialog();
        KLog.getInstance().e("EventGroupActivity----currentTime1----- %s", currentTime).print();
        refresh(currentTime);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("deviceId")) {
                devicId = (String) intent.getSerializableExtra("deviceId");
            }
            validTime = intent.getStringExtra("timeStamp");
            am_id = intent.getStringExtra("am_id");
            // The limit_days extra must be present and numeric, because parseInt throws on null or
            // non-numeric text.
            intervalDays = Integer.parseInt(intent.getStringExtra("limit_days"));
            KLog.getInstance().e("EventGroupActivity----intervalDays----- %s", intervalDays).print();
        }
    }

    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(currentTime);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more always asks for the same day; only the am_id cursor changes.
                load(currentTime);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
    }


    private void refresh(String time) {
        KLog.getInstance().e("EventGroupActivity----time----- %s", time).print();
        // refresh runs on the UI thread: the adapter (and with it datas) is cleared before the
        // request goes out, so a quick reply is not wiped by a clear that runs after it.
        if (adapter != null) {
            adapter.clear();
        }
        isRefreshMode = true;
        // The reply is handled in requestGroupInfo when an EventMsgEvent with cmd 3002 arrives.
        BitdogInterface.getInstance().exec(3002, String.format("{\"device_id\":\"%s\",\"timeStamp\":\"%s\",\"am_id\":\"%s\"}", devicId, time, am_id), 1);
    }

    private void load(String time) {

        // With nothing loaded there is no cursor to page from, so a full refresh is done instead.
        if (datas.size() > 0) {
            isRefreshMode = false;
            try {
                // The last loaded message's am_id is sent in place of the intent's am_id, so the
                // next batch continues after it.
                String lastId = datas.get(datas.size() - 1).getAm_id();
                BitdogInterface.getInstance().exec(3002, String.format("{\"device_id\":\"%s\",\"timeStamp\":\"%s\",\"am_id\":\"%s\"}", devicId, time, lastId), 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh(time);
            }
        } else {
            refresh(time);
        }
    }


    @Subscribe
    public void requestGroupInfo(final EventMsgEvent info) {
        if (info == null) {
            dismissProgressDialog();
            // Uses isRefreshMode to close the animation of whichever request was last sent, marked
            // as failed.
            finishLoadData(1000, false);
            return;
        }
        KLog.getInstance().e("EventGroupActivity----info----- %s", info).print();
        if (info.getCmd() == 3002) {
            dismissProgressDialog();
            if (info.getResultCode() == 0) {
                // Closes the animation as successful after 500 ms, before the data itself is
                // applied.
                finishLoadData(500, true);
                List<EventMsg> eventMsgs = info.getEventMsgs();
                if (datas == null) {
                    return;
                }
                adapter.setChooseStatusListener(this);
                if (isRefreshMode) {
                    datas.clear();
                } else {
                    // In load mode an empty batch means paging is done, so load-more is switched
                    // off and the list is left as it is.
                    if (eventMsgs.size() == 0) {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                        return;
                    }
                }

                // In refresh mode the list was cleared just above, so these messages replace the
                // day; in load mode they extend it.
                datas.addAll(eventMsgs);
                KLog.getInstance().e("EventGroupActivity----datas----- %s", datas).print();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The Edit action is shown only when there is at least one message to
                        // select.
                        if (datas.size() > 0) {
                            mTitle.setRightTextVisibility(View.VISIBLE);
                            adapter.setData(datas);
                        } else {
                            mTitle.setRightTextVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, 3);
            } else {
                finishLoadData(1000, false);
                // Hides Edit on failure, so edit mode cannot start without a good list.
                mTitle.setRightTextVisibility(View.GONE);
                handleError(info.getResultCode(), info.getCmd(), info.getEventMsgs());
            }
        }
    }

    /**
     * Closes whichever animation matches the last request type.
     */
    private void finishLoadData(int delayed, boolean success) {
        if (isRefreshMode) {
            refreshLayout.finishRefresh(delayed, success);
        } else {
            refreshLayout.finishLoadmore(delayed, success);
        }
    }

    /**
     * Binds the views, sets the day-limit label, wires the Edit toggle and the buttons, and shows
     * the date from currentTime.
     */
    private void initView() {
        mTitle = findViewById(R.id.event_group_title);
        mLastDate = findViewById(R.id.last_date);
        mEventGroupDate = findViewById(R.id.event_group_date);
        mNextDate = findViewById(R.id.nextDate);
        mEventRecycle = findViewById(R.id.event_recycle);
        refreshLayout = findViewById(R.id.event_refreshLayout);
        mImageBottomLl = findViewById(R.id.image_bottom_ll);
        mSeleceAll = findViewById(R.id.selece_all);
        mDeleteBtn = findViewById(R.id.delete_btn);
        limit_days_tv = findViewById(R.id.limit_days_tv);
        // A limit of 0 shows the generic limit text; checkDate then never allows moving back,
        // because days < 0 is never true for past days.
        if (intervalDays != 0) {
            limit_days_tv.setText(String.format(getString(R.string.event_limit_days), intervalDays));
        }else {
            limit_days_tv.setText(getString(R.string.limit_days));
        }


        mTitle.setTitle(getString(R.string.app_push_msg));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventGroupActivity.this.finish();
            }
        });

        mTitle.setTitleRightText(R.string.edit);
        mTitle.setRightTextVisibility(View.GONE);
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanEditorImg) {
                    mTitle.setTitleRightText(R.string.edit);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadmore(true);
                    mImageBottomLl.setVisibility(View.GONE);
                    isCanEditorImg = !isCanEditorImg;
                    adapter.setCanChoose(isCanEditorImg);
                    mLastDate.setEnabled(true);
                    mNextDate.setEnabled(true);
                } else {
                    mTitle.setTitleRightText(R.string.cancel);
                    // While selecting, refresh, load-more and the date buttons are disabled, so
                    // the list cannot be replaced under the current selection.
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadmore(false);
                    mImageBottomLl.setVisibility(View.VISIBLE);
                    isCanEditorImg = !isCanEditorImg;
                    adapter.setCanChoose(isCanEditorImg);
                    mLastDate.setEnabled(false);
                    mNextDate.setEnabled(false);
                }
            }
        });


        mEventRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new EventGroupAdapter(this);
        mEventRecycle.setAdapter(adapter);
        mEventRecycle.setEmptyView(findViewById(R.id.no_msg_text));

        mLastDate.setOnClickListener(this);
        mNextDate.setOnClickListener(this);
        mSeleceAll.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        setTime(getNowTime());
    }

    private Calendar getNowTime() {

        cn = Calendar.getInstance();

        try {
            // currentTime is in seconds; the 1000L factor makes it milliseconds before building
            // the Date.
            cn.setTime(new Date(Long.valueOf(currentTime) * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
            cn.setTimeInMillis(System.currentTimeMillis());
        }

        return cn;
    }

    private void setTime(Calendar cn) {
        if (cn == null) {
            return;
        }
        this.cn = cn;
        mEventGroupDate.setText(formatDate(cn.getTime()));
    }


    private static String formatDate(Date date) {
        // Formats in the default time zone, so the label shows the local calendar day of the
        // instant.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_date:
                // Moving back is allowed only while the shown day is less than intervalDays whole
                // days before now.
                if (checkDate(cn)) {
                    if (datas != null && datas.size() > 0) {
                        datas.clear();
                    }
                    showProgressDialog();
                    changPlayBackDay(0);
                }
                break;

            case R.id.nextDate:
                Calendar cn2 = Calendar.getInstance();
                // cn2 is exactly 24 hours before now; moving forward is allowed only if the shown
                // day is earlier than that. At 10:00, a day that starts at today's midnight is not
                // earlier than yesterday 10:00, so the user cannot move past today.
                cn2.add(Calendar.DATE, -1);

                if (cn.compareTo(cn2) < 0) {
                    if (datas != null && datas.size() > 0) {
                        datas.clear();
                    }
                    showProgressDialog();
                    changPlayBackDay(1);
                }

                break;
            case R.id.selece_all:

                if (adapter == null) {
                    return;
                }

                // isSelectAll changes only in chooseStatus, so this toggle follows the state the
                // adapter last reported.
                if (!isSelectAll) {
                    mSeleceAll.setText(R.string.select_null);
                    adapter.chooseAll();
                } else {
                    mSeleceAll.setText(R.string.select_all);
                    adapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn:
                deleteChoose();
                break;
            default:
                break;
        }
    }

    private void deleteChoose() {
        // Builds a JSON array of the selected am_ids as integers and sends it with command 3008;
        // an am_id that is not numeric makes parseInt throw.
        List<EventMsg> choose = adapter.getChoose();
        if (choose == null || choose.size() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.select_msg));
            return;
        }
        JSONArray idArray = new JSONArray();
        for (int i = 0; i < choose.size(); i++) {
            idArray.put(Integer.parseInt(choose.get(i).getAm_id()));
        }

        KLog.getInstance().e("EventAmid==%s", idArray.toString()).print();

        // The progress dialog is shown only when exec returns 0; the result itself arrives later
        // in deleteChoose(Result).
        if (BitdogInterface.getInstance().exec(3008, String.format("{\"am_ids\":%s,\"null_data\":\"%s\"}", idArray.toString(), "0"), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void deleteChoose(Result info) {
        if (info == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("EventGroupActivity----deleteChoose----- %s", info).print();
        if (info.getCmd() == 3008) {
            dismissProgressDialog();
            if (info.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves edit mode before reloading, so refresh and the date buttons are
                        // enabled again when the new list arrives.
                        cancel();
                        refresh(currentTime);
                    }
                }, 3);
            } else {
                handleError(info.getExecResult(), info.getCmd(), info.getObj());
            }
        }
    }

    /**
     * Resets the same state as leaving edit mode through the Edit toggle, but always moves to the
     * non-editing state instead of toggling.
     */
    private void cancel() {
        if (adapter != null) {
            isCanEditorImg = false;
            mTitle.setTitleRightText(R.string.edit);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadmore(true);
            mImageBottomLl.setVisibility(View.GONE);
            adapter.setCanChoose(isCanEditorImg);
            mLastDate.setEnabled(true);
            mNextDate.setEnabled(true);
        }
    }


    /*
     * flag=0前一天
     * flag=1后一天
     * */
    private void changPlayBackDay(int flag) {
        // Changes the day field and relies on the lenient Calendar to roll over month edges; for
        // example, setting DATE to 0 on March 1 gives the last day of February.
        int date = cn.get(Calendar.DATE);

        if (flag == 0) {
            date--;
        } else {
            date++;
        }

        cn.set(Calendar.DATE, date);
        setTime(cn);
        // The label is set before this line; the GMT zone changes how later field reads such as
        // cn.get(Calendar.DATE) are computed, while formatDate still formats the instant in the
        // default zone.
        cn.setTimeZone(TimeZone.getTimeZone("GMT"));
        // TimeUtils.getTime turns the yyyy-MM-dd string of the new day into the timeStamp for the
        // next 3002 request.
        currentTime = TimeUtils.getTime(formatDate(cn.getTime()));
        KLog.getInstance().e("EventGroupActivity----changeTime11----- %s", currentTime).print();
        refresh(currentTime);
    }

    private boolean checkDate(Calendar cn) {
        Calendar now = Calendar.getInstance();
        // Integer division drops the remainder, so 6.5 days counts as 6; with intervalDays 7 that
        // still passes, and the next step back, at 7.5 days, is refused.
        int days = (int) ((now.getTimeInMillis() - cn.getTimeInMillis()) / (24 * 60 * 60 * 1000));
        KLog.getInstance().e("EventGroupActivity----checkDate----- %s", days).print();
        return days < intervalDays;
    }

    @Override
    public void chooseStatus(int choose, int totle) {
        // Called by the adapter with the selected and total counts; equal counts, including 0 of
        // 0, switch the button to its "select none" state.
        if (choose == totle) {
            mSeleceAll.setText(R.string.select_null);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_unselect_all_3x), null, null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_select_all_3x), null, null);
            isSelectAll = false;
        }
    }
}
