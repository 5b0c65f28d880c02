/*
 * Shows the images reported by BitdogInterface in a vertical list and lets the user select and
 * delete them. On each resume it checks write-storage permission with request code 1, and doAction
 * answers that code by sending command 2060. Replies come back as Result events to scanImage: a
 * 2060 reply fills datas and redraws through upDateView, and a 2060 failure goes to handleError.
 * deleteChoose sends the selected items as JSON with command 2061, and a successful 2061 reply
 * leaves edit mode and sends 2060 again. Selection changes come back from the adapter through
 * chooseStatus, which keeps isSelectAll and the select-all label in step.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.ui.adapter.ImageAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalImageFragment extends BaseFragment implements View.OnClickListener, ImageAdapter.ChooseStatusListener{

    /**
     * The empty view for this list is the no_msg_text view, set in initView.
     */
    private RecyclerViewForEmpty mImageRecycle;
    /**
     * Replaced as a whole by the list from each successful 2060 reply and read by upDateView.
     */
    private List<ImageInfo> datas;
    private ImageAdapter mAdapter;
    /**
     * Set by chooseStatus; onClick reads it to choose between selecting everything and clearing
     * the selection.
     */
    private boolean isSelectAll = false;
    private TextView mSeleceAll,mDeleteBtn,noContent;
    private LinearLayout mImageBottomLl;
    /**
     * Used by scanImage for successful 2060 replies.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static LocalImageFragment newInstance() {
        Bundle bundle = new Bundle();
        LocalImageFragment fragment = new LocalImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_image, container, false);
        // Registration lets scanImage receive Result events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    @Override
    public void languageChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Request code 1 here is the code doAction reacts to by sending the 2060 request.
        checkThePermisson(getContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1,getString(R.string.write_permi));
    }

    @Override
    public void doAction(int code) {
        super.doAction(code);
        // Any other code is handled only by the superclass.
        if(code == 1){
            scanImageCallBack();
        }
    }

    /**
     * @Method:会去设备里检索图片
     * @Description:scanImage
     */
    private void scanImageCallBack(){
        // The answer is not returned here; it arrives later as a Result with cmd 2060 in
        // scanImage.
        BitdogInterface.getInstance().exec(2060, "", 1);
    }

    /**
     * @Method:删除选中的图片
     * @Description:deleteChoose
     */
    private void deleteChoose(){
        List<ImageInfo> chooses = mAdapter.getChoose();
        // A null or empty selection shows a toast and sends nothing.
        if(chooses == null || chooses.size() == 0){
            ToastUtils.ToastMessage(getContext(),getString(R.string.select_photos));
            return;
        }
        try{
            JSONArray array = new JSONArray();
            // Each selected item becomes one object with path, file_name and playMode, so two
            // selected images give an array of two objects.
            for (ImageInfo info:chooses){
                JSONObject obj = new JSONObject();
                obj.put("path",info.getPath());
                obj.put("file_name",info.getFileName());
                obj.put("playMode",info.getPlayMode());
                array.put(obj);
            }
            // Nothing is removed locally; the list is reloaded when the 2061 success reply
            // arrives.
            BitdogInterface.getInstance().exec(2061, array.toString(), 1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This has no threadMode, so EventBus calls it on the posting thread; view changes below are
     * wrapped in Runnables and passed to BitdogInterface.post.
     */
    @Subscribe
    public void scanImage(final Result result){
        if(result == null){
            return;
        }
        // On success the work first goes to the single-thread executor, which then hands a
        // Runnable to post; that Runnable does the unchecked cast of getObj to List<ImageInfo>,
        // assigns datas and calls upDateView.
        if(result.getCmd() == 2060){
            if(result.getExecResult() == 0){
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                datas = (List<ImageInfo>) result.getObj();
                                upDateView();
                            }
                        },3);
                    }
                });
            }else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }else if(result.getCmd() == 2061){
            // After a successful delete the bottom bar is hidden, choosing is turned off and 2060
            // is sent again so the list reflects the removal.
            if(result.getExecResult() == 0){
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mImageBottomLl.setVisibility(View.GONE);
                        mAdapter.setCanChoose(false);
                        scanImageCallBack();
                    }
                },3);
            }else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    /**
     * @Method:更新UI
     * @Description:upDateView
     */
    private void upDateView(){
        // For an empty list setData is not called, so the adapter keeps its earlier items behind
        // the hidden list.
        if(datas.size() < 1){
            mImageRecycle.setVisibility(View.GONE);
            noContent.setVisibility(View.VISIBLE);
        }else {
            mImageRecycle.setVisibility(View.VISIBLE);
            noContent.setVisibility(View.GONE);
            mAdapter.setData(datas);
            mAdapter.setChooseStatusListener(this);
        }

    }

    /**
     * @Method:初始化
     * @Description:initView
     */
    private void initView(View v){
        mImageRecycle = (RecyclerViewForEmpty) v.findViewById(R.id.image_recycle);
        mSeleceAll = (TextView) v.findViewById(R.id.selece_all);
        mDeleteBtn = (TextView) v.findViewById(R.id.delete_btn);
        mImageBottomLl = (LinearLayout) v.findViewById(R.id.image_bottom_ll);
        noContent = (TextView) v.findViewById(R.id.no_msg_text);
        mImageRecycle.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mAdapter = new ImageAdapter(getContext());
        mImageRecycle.setAdapter(mAdapter);
        // This is the same no_msg_text view that upDateView toggles through noContent.
        mImageRecycle.setEmptyView(v.findViewById(R.id.no_msg_text));
        mSeleceAll.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selece_all:
                if(mAdapter == null){
                    return;
                }
                // This branch reads isSelectAll but does not set it; chooseStatus is the method in
                // this class that sets it.
                if(!isSelectAll){
                    mSeleceAll.setText(R.string.select_null);
                    mAdapter.chooseAll();
                }else {
                    mSeleceAll.setText(R.string.select_all);
                    mAdapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn:
                deleteChoose();
                break;
        }
    }

    /**
     * @Method:全选状态
     * @Description:chooseStatus
     */
    @Override
    public void chooseStatus(int choose, int all) {
        // Equal counts mean every item is selected, so the button offers to clear: 3 of 3 sets
        // isSelectAll true, and 2 of 3 sets it false. 0 of 0 also counts as all selected.
        if(choose == all){
            mSeleceAll.setText(R.string.select_null);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_unselect_all_3x),null,null);
            isSelectAll = true;
        }else {
            mSeleceAll.setText(R.string.select_all);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_select_all_3x),null,null);
            isSelectAll = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This uses mAdapter and mImageBottomLl, so initView must have run first. Edit mode shows the
     * bottom bar and lets items be chosen.
     */
    public void setEditImage(boolean isEdit){
        if(isEdit){
            mImageBottomLl.setVisibility(View.VISIBLE);
            mAdapter.setCanChoose(true);
        }else {
            mImageBottomLl.setVisibility(View.GONE);
            mAdapter.setCanChoose(false);
        }
    }
}
