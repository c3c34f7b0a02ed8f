/*
 * Lists the user's orders, fetching them from OrderManager on each resume while the hosting
 * MineFragmentCallback shows and then hides its wait indicator. updateOrders is public, so it can
 * be called from outside as well as from onResume. The adapter is given this fragment along with
 * the context. Nothing is loaded unless the user is logged in, and a null result keeps the orders
 * already listed.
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
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.ui.adapter.OrderListAdapter;

import java.util.List;

public class MyOrderFragment extends Fragment implements View.OnClickListener{
    private Activity mActivity;
    private ImageView mBackBtn;
    private ListView mOrderListView;
    private OrderListAdapter mOrderListAdapter;
    
    private MineFragmentCallback mMineFragmentCallback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_order,
                container, false);
        mActivity = getActivity();
        
        initVariable();
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }
    
    private void initVariable(){
        // The fragment itself is handed to the adapter along with the context.
        mOrderListAdapter = new OrderListAdapter(mActivity, this);
    }
    
    private void initView(View rootView){
        mBackBtn = (ImageView) rootView.findViewById(R.id.mine_order_back_btn);
        mOrderListView = (ListView) rootView.findViewById(R.id.my_order_listview);
        mOrderListView.setAdapter(mOrderListAdapter);
    }
    
    private void initListener(){
        mBackBtn.setOnClickListener(this);   
    }
    
    @Override
    public void onResume() {
        // The order list is fetched again every time the fragment resumes.
        updateOrders();
        super.onResume();
    }
    
    private void initData(){
        
    }
    
    public void updateOrders(){
        // setMineFragmentCallback must be called before this runs for a logged-in user, because
        // showWait and hideWait are called here without the null check used in backToMain.
        if(MUserManager.getInstant(mActivity).isLogin()){
            mMineFragmentCallback.showWait();
            String userId = MUserManager.getInstant(mActivity).getUserId();
            OrderManager.getInstant(mActivity).getMyOrderDetailsFromServer(userId, new ListCallback<OrderDetail>(){

                @Override
                public void setData(List<OrderDetail> result) {
                    // A null result leaves the current orders in place.
                    if(result != null){
                        refreshListView(result);
                    }
                    // The wait indicator is hidden whether or not any data came back.
                    mMineFragmentCallback.hideWait();
                }  
            });
        }
    }
    
    private void refreshListView(List<OrderDetail> orderDetailList){
        mOrderListAdapter.setItems(orderDetailList);
    }
    
    public void setMineFragmentCallback(MineFragmentCallback callback){
        this.mMineFragmentCallback = callback;
    }
    
    private void backToMain(){
        if(mMineFragmentCallback != null){
            mMineFragmentCallback.backToMainPage();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.mine_order_back_btn:
                backToMain();
                break;
            default:
                break;
        }

    }
}
