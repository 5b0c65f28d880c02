/*
 * Builds the main screen: a TitleView above a TabLayout bound to a ViewPager that holds the
 * preview, shop, playback and VR child fragments. onCreateView runs the setup steps in a fixed
 * order. The fragment list must exist before the adapter is built, and the adapter must be set
 * before the tabs are bound. Selecting a tab records its position in Constant.FRAGMENT_TAB and
 * sets the title's tool image: the playback tab opens a date picker whose choice is posted as a
 * select_time_playback event, and the shop tab reloads shopFragment. Orientation events from
 * EventBus show or hide parts of the title's parent.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.base.Constant;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.MyFragmentPagerAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.MyDatePickerDialog;
import com.fenlenia.lsplat.bitdog.ui.view.NoScrollViewPager;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    private TitleView mMainTitle;
    private TabLayout mMainTab;
    private NoScrollViewPager mMainViewpager;
    private MyFragmentPagerAdapter adapter;
    private ArrayList<Fragment> mFragments;
    private ArrayList<String> mTitles;

    /**
     * The same instance sits at index 1 of mFragments and is kept here so the shop tool button can
     * call reloadView on it.
     */
    private ShopFragment shopFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main,container,false);
        EventBus.getDefault().register(this);
        initView(view);
        initTitle(view);
        // initViewPager reads mFragments, and intiTable binds tabs to the adapter that
        // initViewPager sets, so these calls must keep this order.
        initFragments();
        initViewPager();
        intiTable();
        initListener();
        return view;
    }

    @Override
    public void languageChanged() {
        // The title ids are passed in the same page order as in initViewPager, and the order must
        // match mFragments.
        adapter.notifyTabTitle(new int[]{R.string.preview,R.string.shop,R.string.playback,R.string.vr});
    }

    /**
     * @Method:初始化View
     * @Description:
     */
    private void initView(View v){
        mMainTitle = (TitleView) v.findViewById(R.id.main_title);
        mMainTab = (TabLayout) v.findViewById(R.id.main_tab);
        mMainViewpager = (NoScrollViewPager) v.findViewById(R.id.main_viewpager);
        mMainViewpager.setNoScroll(true);
    }

    /**
     * @Method:初始化标题
     * @Description:initTitle
     */
    private void initTitle(View v){
        mMainTitle.setTitleLeftDrawable(R.drawable.user_manager_3x);
        mMainTitle.setRightImg(R.drawable.device_manage_3x);
        mMainTitle.setMidleImgVisible(true);
        mMainTitle.setMidleDrawable(R.drawable.logo_3x);
        mMainTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The instanceof test already rules out null; the menu opens only when the host is
                // MainActivity.
                if(activity != null && activity instanceof MainActivity){
                    ((MainActivity)activity).openMenu();
                }
            }
        });

        mMainTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startDeviceManagerActivity(getContext());
            }
        });
    }

    /**
     * Delivered on the main thread, where the views below can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager event) {
        if (event.getAction().equals("orientation_portrait")) {
            // This assumes the title's parent has at least two children. Portrait shows the first
            // two and landscape hides them; other actions are ignored.
            ViewGroup ll = (ViewGroup) mMainTitle.getParent();
            ll.getChildAt(0).setVisibility(View.VISIBLE);
            ll.getChildAt(1).setVisibility(View.VISIBLE);
        }else if(event.getAction().equals("orientation_landscape")){
            ViewGroup ll = (ViewGroup) mMainTitle.getParent();
            ll.getChildAt(0).setVisibility(View.GONE);
            ll.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * @Method:初始化碎片
     * @Description:initFragments
     */
    private void initFragments(){
        // The order of this list sets the page order, and the title arrays in initViewPager and
        // languageChanged follow it.
        shopFragment = new ShopFragment();
        mFragments = new ArrayList<>();
        mFragments.add(new PreviewFragment());
        mFragments.add(shopFragment);
        mFragments.add(new PlayBackFragment());
        mFragments.add(new VRFragment());
    }

    /**
     * @Method:初始化ViewPager
     * @Description:initViewPager
     */
    private void initViewPager(){
        mMainViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new MyFragmentPagerAdapter(getContext(),
                getChildFragmentManager(),mFragments,new int[]{R.string.preview,R.string.shop,R.string.playback,R.string.vr});
        mMainViewpager.setAdapter(adapter);
    }

    /**
     * @Method:绑定ViewPager，把TabLayout的内容和ViewPager绑定在一起
     * @Description:intiTable
     */
    private void intiTable(){
        mMainTab.setupWithViewPager(mMainViewpager);
        // With four pages and a limit of 4, the ViewPager keeps every page alive instead of
        // destroying off-screen ones.
        mMainViewpager.setOffscreenPageLimit(4);
        mMainViewpager.setCurrentItem(0);
        // The tab listener is added later in initListener, so the first tab does not trigger
        // onTabSelected; the position is therefore set by hand here.
        Constant.FRAGMENT_TAB = 0;
        SizeUtils.reflex(mMainTab,17,17);
    }

    private void initListener(){
        mMainTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
                Constant.FRAGMENT_TAB = position;
                // Tabs are matched by comparing their page title with the current localized
                // string, not by position.
                if(adapter.getPageTitle(position).equals(getString(R.string.playback))){
                    mMainTitle.setToolImgVisible(true);
                    mMainTitle.setToolImg(R.drawable.date_sel_3x);
                    mMainTitle.setToolImgOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog opens on today's date; Calendar.MONTH is zero-based, and
                            // that zero-based month comes back in onDateSet.
                            Calendar calendar = Calendar.getInstance();
                            //这个是日期选择器(年月日)
                            MyDatePickerDialog dialog = new MyDatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            dialog.show();
                        }
                    });
                }else if(adapter.getPageTitle(position).equals(getString(R.string.shop))){
                    mMainTitle.setToolImgVisible(true);
                    mMainTitle.setToolImg(R.drawable.flash);
                    mMainTitle.setToolImgOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shopFragment.reloadView();
                        }
                    });
                }else {
                    mMainTitle.setToolImgVisible(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Subscribe
    public void getResult(Result result){

    }

    /**
     * Holds the date last picked in the dialog and is replaced on each pick.
     */
    private Calendar cn;

    /**
     * 日期时间触发监听器
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            // getInstance keeps the current time of day, so picking a date at 14:30 gives that
            // date at 14:30 before it is posted with the select_time_playback action.
            cn = Calendar.getInstance();
            cn.set(year, month, dayOfMonth);
            EventBus.getDefault().post(new EventClientRequestManager("select_time_playback", cn));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
