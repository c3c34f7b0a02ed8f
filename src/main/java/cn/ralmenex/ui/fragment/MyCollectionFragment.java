/*
 * Shows the logged-in user's saved products in a list, opens product details on a tap and offers
 * deletion on a long press, and mirrors the shopping-cart count in the toolbar. onCreateView
 * builds the adapter and binds views and listeners. onResume registers a cart-count listener with
 * ShopCartLogic, asks it to refresh the cart, and reloads the list from CollectionManager; onPause
 * clears that listener again. Loading and deletion both show the spinning image until their
 * callback returns, and a successful delete reloads the whole list rather than removing the row
 * locally. Navigation to the main page or the cart goes through the MineFragmentCallback set from
 * outside, and does nothing while none is set.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Collection;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.CollectionManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.activity.ProductDetailActivity;
import cn.ralmenex.ui.adapter.CollectionListAdapter;
import cn.ralmenex.util.GadgetUtil;

import java.util.List;

public class MyCollectionFragment extends Fragment implements View.OnClickListener{
    /**
     * Cached in onCreateView before any init step runs; every later manager call and dialog uses
     * it as its context.
     */
    private Activity mActivity;
    private ListView mProductListView;
    private CollectionListAdapter mCollectionListAdapter;
    
    //toolbar
    private ImageView mBackBtn;
    private RelativeLayout mShopcartBtn;
    private TextView mShopcartNumView; 
    /**
     * Badge behind the cart count; it is scaled on every count update.
     */
    private TextView mShopcartNumBgImg;
    
    //loading images
    private ImageView mLoadImg;
    /**
     * Taken from mLoadImg's drawable, so the layout must give that ImageView an AnimationDrawable,
     * or the cast in initView fails.
     */
    private AnimationDrawable anim;
    
    /**
     * Null until setMineFragmentCallback is called; backToMain and gotoShopcart check it and then
     * do nothing.
     */
    private MineFragmentCallback mMineFragmentCallback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_collect,
                container, false);
        mActivity = getActivity();
        
        // Order matters: the adapter must exist before initView attaches it to the list, and views
        // must be bound before initListener sets listeners on them.
        initVariable();
        initView(rootView);
        initListener();
        // initData is empty; the list is loaded in onResume instead, so it is fetched again each
        // time the fragment comes back into view.
        initData();
        return rootView;
    }
    
    private void initVariable(){
        mCollectionListAdapter = new CollectionListAdapter(mActivity);
    }
    
    private void initView(View rootView){
        mLoadImg = (ImageView) rootView.findViewById(R.id.collection_load_anim);
        anim = (AnimationDrawable) mLoadImg.getDrawable();
        mProductListView = (ListView) rootView.findViewById(R.id.collect_content_list);
        
        mProductListView.setAdapter(mCollectionListAdapter);
        
        mBackBtn = (ImageView) rootView.findViewById(R.id.mine_collect_back_btn);
        mShopcartBtn = (RelativeLayout) rootView.findViewById(R.id.goto_myshopcart_btn);
        mShopcartNumView = (TextView) rootView.findViewById(R.id.shopcart_number_txt);
        mShopcartNumBgImg = (TextView) rootView.findViewById(R.id.mine_collect_point_bg);
    }
    
    private void initListener(){
        mBackBtn.setOnClickListener(this);
        mShopcartBtn.setOnClickListener(this);
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The row's item is read from the CollectionViewHolder stored as the view's tag,
                // not looked up by position.
                CollectionListAdapter.CollectionViewHolder collectionViewHolder = (CollectionListAdapter.CollectionViewHolder) view.getTag();
                Collection collection = collectionViewHolder.mCollection;
                viewProductDetail(collection.product_id);

            }

        });
        
        mProductListView.setLongClickable(true);
        mProductListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                CollectionListAdapter.CollectionViewHolder collectionViewHolder = (CollectionListAdapter.CollectionViewHolder) view.getTag();
                // Final so the dialog's button listener can still read it after this method has
                // returned.
                final Collection collection = collectionViewHolder.mCollection;
                
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("删除商品："+ collection.product_name+"？");
                // The negative button runs the delete; the positive button only closes the dialog.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        deleteCollection(collection.collection_id);
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                
                // Returning true consumes the long press, so the item-click handler does not also
                // open the product.
                return true;
            }
        });
    }
    
    @Override
    public void onResume() {
        // Re-registered on every resume because onPause clears it; registering before
        // refreshShopcartView lets any count raised during that refresh reach this fragment's
        // badge.
        ShopCartLogic.getInstant(mActivity).setOnShopCartUpdate(new ShopCartLogic.OnShopCartUpdateListener(){

            @Override
            public void getTotalProductNumber(int number) {
                refreshShopcartProdNumView(number);
            }
            
        });
        
        refreshShopcartView(); //set shopcart view
        updateProductList();
        
        super.onResume();
    }
    
    @Override
    public void onPause() {
        // Set again on resume; until then the cart does not hold this fragment's views.
        ShopCartLogic.getInstant(mActivity).setOnShopCartUpdate(null);
        super.onPause();
    }
    
    private void initData(){
        
    }
    
    private void refreshShopcartView(){
        // Without a login nothing is requested, and the badge keeps whatever text it already had.
        if(MUserManager.getInstant(mActivity).getLoginState()){
            String userId = MUserManager.getInstant(mActivity).getUserId();
            ShopCartLogic.getInstant(mActivity).updateShopcart(userId, new StatusCallback(){
                @Override
                public void getStatus(int status) {
                    // Only a failed status is reported to the user; success shows nothing here.
                    if(status != ShopCartLogic.SHOPCART_SUCCEED){
                        GadgetUtil.showShortToastCenter(mActivity, "初始化购物车失败");                        
                    }        
                }   
            });
        }
    }
    
    private void refreshShopcartProdNumView(int num){
        // The badge animates on every update, even when the number has not changed.
        GadgetUtil.scalePointView(mShopcartNumBgImg);
        // Concatenation turns the int into text; for example, 3 becomes "3".
        mShopcartNumView.setText(num+"");
    }

    private void deleteCollection(String collectionId){
        // When not logged in, nothing happens: no spinner and no message.
        if(MUserManager.getInstant(mActivity).isLogin()){
            showWaitImg();
            String userId = MUserManager.getInstant(mActivity).getUserId();
            CollectionManager.getInstant(mActivity).removeFromCollection(userId, collectionId, new StatusCallback(){
                @Override
                public void getStatus(int status) {
                    if(status == CollectionManager.COLLECT_SUCCEED){
                        GadgetUtil.showShortToastCenter(mActivity, "删除成功！");
                        // The spinner is hidden and then shown again by updateProductList until
                        // the fresh list arrives.
                        hideWaitImg();
                        updateProductList();
                    }
                    else{
                        GadgetUtil.showShortToastCenter(mActivity, "删除失败，请稍后再试！");
                        hideWaitImg();
                    }    
                }   
            });
        }
    }
    
    private void updateProductList(){
        // When not logged in, no request is made and the adapter keeps its current items.
        if(MUserManager.getInstant(mActivity).isLogin()){
            String userId = MUserManager.getInstant(mActivity).getUserId();
            showWaitImg();
            CollectionManager.getInstant(mActivity).getCollectionFromServer(userId, new ListCallback<Collection>(){
                @Override
                public void setData(List<Collection> result) {
                    // A null result keeps the previous items, but the spinner is still hidden.
                    if(result!=null){
                        refreshProductList(result);
                    }
                    hideWaitImg();
                }   
            });
        }
    }
    
    private void refreshProductList(List<Collection> collectionList){
        // Replaces the adapter's items with the newly fetched list.
        mCollectionListAdapter.setItems(collectionList);
    }
    
    private void viewProductDetail(int productId){
        Intent intentProductDetail = new Intent(mActivity, ProductDetailActivity.class);
        // The product id is passed as an int extra under the key "product_id".
        intentProductDetail.putExtra("product_id", productId);
        mActivity.startActivity(intentProductDetail);
    }
    
    private void showWaitImg(){
        mLoadImg.setVisibility(View.VISIBLE);
        // Stopping first makes start restart the animation from its first frame when it is already
        // running, because start alone has no effect on a running AnimationDrawable.
        anim.stop();
        anim.start();
    }
    private void hideWaitImg(){
        anim.stop();
        mLoadImg.setVisibility(View.GONE);
    }
    public void setMineFragmentCallback(MineFragmentCallback callback){
        this.mMineFragmentCallback = callback;
    }
    
    private void backToMain(){
        if(mMineFragmentCallback != null){
            mMineFragmentCallback.backToMainPage();
        }
    }
    
    private void gotoShopcart(){
        if(mMineFragmentCallback != null){
            mMineFragmentCallback.gotoShopcart();
        }
    }
    @Override
    public void onClick(View view) {
        // Only the two ids registered in initListener are handled; clicks from any other view fall
        // through to default and are ignored.
        switch(view.getId()){
            case R.id.mine_collect_back_btn:
                backToMain();
                break;
            case R.id.goto_myshopcart_btn:
                gotoShopcart();
                break;
            default:
                break;
        }
    }
}
