/*
 * Shows system notices for the current user in a list, fetching them again from NoticeManager on
 * every resume and replacing the adapter's items with the result. A null result shows a failure
 * toast and keeps the items already shown. The back button returns through the
 * MineFragmentCallback when one is set.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Notice;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.NoticeManager;
import cn.ralmenex.ui.adapter.NoticeListAdapter;
import cn.ralmenex.util.GadgetUtil;

import java.util.List;

public class MyNoticeFragment extends Fragment implements View.OnClickListener{
    private Activity mActivity;
    private ImageView mBackBtn;
    private ListView mNoticeContent;
    private NoticeListAdapter mNoticeListAdapter;

    private MineFragmentCallback mMineFragmentCallback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sys_msg,
                container, false);
        mActivity = getActivity();
        
        initVariable();
        initView(rootView);
        initListener();
        
        return rootView;
    }
    
    private void initVariable(){
        mNoticeListAdapter = new NoticeListAdapter(mActivity);
    }
    
    private void initView(View rootView){
        mBackBtn = (ImageView) rootView.findViewById(R.id.sys_msg_back_btn);
        mNoticeContent = (ListView) rootView.findViewById(R.id.sys_msg_list);
        // The adapter is attached while still empty; it is filled when the first fetch returns.
        mNoticeContent.setAdapter(mNoticeListAdapter);
    }
    
    private void initListener(){
        mBackBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.sys_msg_back_btn:
                backToMain();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        // Fetching on every resume means the list is refreshed whenever the user comes back to
        // this screen.
        updateNotice();
        super.onResume();
    }
    
    private void updateNotice(){
            // The user id is passed as MUserManager returns it, without the login check used by
            // the other pages.
            String userId = MUserManager.getInstant(mActivity).getUserId();
            NoticeManager.getInstant(mActivity).getNoticeFromServer(userId, new ListCallback<Notice>(){
                @Override
                public void setData(List<Notice> result) {
                    // A null result counts as a failed fetch; the toast shows and the old list
                    // stays.
                    if(result != null ){
                        refreshListView(result);
                    }
                    else{
                        GadgetUtil.showShortToastCenter(mActivity, "获取消息失败");
                    }
                }  
            });
    }
    
    private void refreshListView(List<Notice> dataList){
        // Replaces the adapter's items with the fetched notices.
        mNoticeListAdapter.setItems(dataList);
    }
    
    /**
     * Until this is called, the back button does nothing.
     */
    public void setMineFragmentCallback(MineFragmentCallback callback){
        this.mMineFragmentCallback = callback;
    }
    
    private void backToMain(){
        if(mMineFragmentCallback != null){
            mMineFragmentCallback.backToMainPage();
        }
    }
}
