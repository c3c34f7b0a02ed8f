/*
 * Builds the home screen: a banner pager, two category shortcuts, a search box, a flash-sale grid
 * with live countdowns and a groupon list, all filled from four server requests. updateData clears
 * four completion flags, shows a loading animation and starts the requests. Each callback fills
 * its view, sets its flag and calls overFresh, which ends the pull-to-refresh and hides the
 * animation only once all four flags are set. Taps open product, search, category or web screens
 * through intents or the host activity. A countdown runnable edits listOfTimes and reposts itself
 * on mHandler every second.
 */
package cn.ralmenex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Category;
import cn.ralmenex.entity.model.Event;
import cn.ralmenex.entity.model.FlashSaleProduct;
import cn.ralmenex.entity.model.Groupon;
import cn.ralmenex.entity.model.ServerGlobalSetting;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MainActivityCallback;
import cn.ralmenex.logic.EventManager;
import cn.ralmenex.logic.FlashTimeSaleManager;
import cn.ralmenex.logic.GlobalSettingManager;
import cn.ralmenex.logic.GrouponManager;
import cn.ralmenex.logic.HotSearchManager;
import cn.ralmenex.ui.activity.ProductByConditionActivity;
import cn.ralmenex.ui.activity.ProductDetailActivity;
import cn.ralmenex.ui.adapter.FlashSaleAdapter;
import cn.ralmenex.ui.adapter.GrouponListAdapter;
import cn.ralmenex.ui.adapter.HomeAutoScrollViewAdapter;
import cn.ralmenex.ui.customview.MScrollview;
import cn.ralmenex.util.GadgetUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import my.project.viewflowpager.AutoScrollViewPager;

@SuppressLint("NewApi") 
public class HomeFragment extends Fragment implements View.OnClickListener{
	/**
	 * Assigned in onCreateView before initVariable and then used as the context for managers,
	 * adapters and intents.
	 */
	private Activity mActivity;
	/**
	 * Host activity, cast in onAttach; both category shortcuts hand their navigation to it.
	 */
	private MainActivityCallback mMainActivityCallback;
	
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mHomeScrollView;
	
    private TextView mImportFruitCategBtn;
    private TextView mLuxuryGiftCategBtn;
    
    private EditText mSearchInput;
    
    private AutoScrollViewPager mAutoScrollViewPager;	
	private CirclePageIndicator mCirclePageIndicator;
    private HomeAutoScrollViewAdapter mAutoScrollAdapter;
    
    private GridView mFlashSaleGradView;
    private ListView mGrouponListView;
    private FlashSaleAdapter mFlashSaleAdapter;
    private GrouponListAdapter mGrouponListAdapter;
    
    /**
     * Remaining milliseconds per flash-sale item, taken from the adapter, indexed by grid position
     * and decremented in place by the countdown runnable.
     */
    private List<Long> listOfTimes;
    
    private ImageView mLoadImg;
	private AnimationDrawable anim;
	

	/**
	 * One flag per request started by updateData; overFresh acts only when all four are true.
	 */
	private boolean refreshAutoScrollViewOver = false;
	private boolean refreshFlashProductOver = false;
	private boolean refreshGrouponOver = false;
	private boolean refreshGlobalSettingOver = false;

	/**
	 * Binds to the looper of the thread that constructs the fragment; countdown ticks are posted
	 * to it and removed in onDestroyView.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		// Must be set before initVariable, because the adapters are built with it as their
		// context.
		mActivity=getActivity();
		
		initVariable();
		initView(rootView);
		initListener();
		
		// Starts the first load as soon as the views exist; each pull-to-refresh runs the same
		// path again.
		updateData();
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try { 
			// Fails fast when the host activity does not implement MainActivityCallback, instead
			// of failing later on a category click.
			mMainActivityCallback = (MainActivityCallback) activity; 
        } catch (ClassCastException e) { 
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener"); 
        } 
	}
	
	private void initVariable(){
		mAutoScrollAdapter = new HomeAutoScrollViewAdapter(mActivity);
		mFlashSaleAdapter = new FlashSaleAdapter(mActivity);
		mGrouponListAdapter = new GrouponListAdapter(mActivity);
	}
	
	private void initView(View rootView){
		
		mLoadImg = (ImageView) rootView.findViewById(R.id.home_load_anim);
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		
		mPullToRefreshScrollView=(PullToRefreshScrollView) rootView.findViewById(R.id.main_scroll);
		mHomeScrollView = mPullToRefreshScrollView.getRefreshableView();
		
	    mImportFruitCategBtn = (TextView) rootView.findViewById(R.id.category_import_fruit_btn);
	    mLuxuryGiftCategBtn = (TextView) rootView.findViewById(R.id.category_luxury_gift_btn);
	    
	    mSearchInput=(EditText) rootView.findViewById(R.id.home_search_input);
	    
		mAutoScrollViewPager=(AutoScrollViewPager) rootView.findViewById(R.id.view_pager);
		mCirclePageIndicator=(CirclePageIndicator) rootView.findViewById(R.id.indicator);
		
		// The pager gets its adapter before the indicator is attached, since the indicator reads
		// its pages from the pager.
		mAutoScrollViewPager.setAdapter(mAutoScrollAdapter);
		mCirclePageIndicator.setViewPager(mAutoScrollViewPager);
		// Advances the banner every 3000 ms.
		mAutoScrollViewPager.setInterval(3 * 1000);
		mAutoScrollViewPager.setScrollDurationFactor(3);
		
		mAutoScrollViewPager.setSlideBorderMode(2);
		
		
		mFlashSaleGradView=(GridView) rootView.findViewById(R.id.time_limit_buy_gradview);
		mFlashSaleGradView.setAdapter(mFlashSaleAdapter);
		
		mGrouponListView=(ListView) rootView.findViewById(R.id.tuan_listview);
		mGrouponListView.setAdapter(mGrouponListAdapter);
	}
    

	private void initListener(){
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MScrollview>() {
            @Override
            public void onRefresh(PullToRefreshBase<MScrollview> refreshView) {  
                // Stamps the refresh header with the current date and time in abbreviated form
                // before reloading.
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),  
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
                updateData();
            }
        });
		
		mImportFruitCategBtn.setOnClickListener(this);
        mLuxuryGiftCategBtn.setOnClickListener(this);
        
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// Accepts both the IME search action and a hardware Enter key; the null check is
        		// needed because the key event can be null for IME actions.
        		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        			String keyWord=mSearchInput.getText().toString().trim();
        			// Empty or whitespace-only input shows a centered toast and returns true, so
        			// the action is consumed without a search.
        			if(TextUtils.isEmpty(keyWord)){
        				GadgetUtil.showShortToastCenter(mActivity,"请输入关键字！");
        				return true;
        			}
        			showSearchResult(keyWord);
        			// Stores the keyword after the search screen is launched; the method then
        			// returns false, so default editor handling still runs.
        			HotSearchManager.getInstantContext(mActivity).updateLocalSearchWord(keyWord);
        		}
        		return false;
        	}
        	
        });
        
        mFlashSaleGradView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Takes the product from the item view's holder tag rather than from the position,
				// so it relies on FlashSaleAdapter tagging each cell.
				FlashSaleAdapter.FlashSaleViewHolder flashSaleViewHolder=(FlashSaleAdapter.FlashSaleViewHolder) view.getTag();
				FlashSaleProduct flashSaleProduct=flashSaleViewHolder.mFlashSaleProduct;
				viewProductDetail(flashSaleProduct.product_id);
			}
		});
        
        mGrouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the groupon from the row's holder tag, the same way as the flash-sale
				// grid.
				GrouponListAdapter.GrouponViewHolder grouponViewHolder=(GrouponListAdapter.GrouponViewHolder) view.getTag();
				Groupon groupon=grouponViewHolder.mGroupon;
				viewGrouponDetail(groupon.url);
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// The countdown ticks into this view; a new view posts its own.
		if (myCountDownRunnable != null) {
			mHandler.removeCallbacks(myCountDownRunnable);
		}
		super.onDestroyView();
	}
	
	/**
	 * Flags are cleared before any request starts, so a fast callback never meets a stale true
	 * value from the previous load.
	 */
	private void updateData(){
		refreshAutoScrollViewOver = false;
		refreshFlashProductOver = false;
		refreshGrouponOver = false;
		refreshGlobalSettingOver = false;
		
		showWaitImg();
		
		refreshAutoScrollView();
		refreshFlashProduct();
		refreshGroupon();
		refreshGlobalSetting();
	}
	
	public void refreshAutoScrollView() {
		EventManager.getInstant(mActivity).getEventListFromServer(new ListCallback<Event>() {
			@Override
			public void setData(List<Event> result) {
				// A null result keeps the old banners but still marks the request done, so a
				// failed request does not leave the spinner up.
				if(result != null){
					updateAutoScrollView(result);
				}

				refreshAutoScrollViewOver = true;
				overFresh();
			}
		});
	}
	
	public void refreshFlashProduct() {
		FlashTimeSaleManager.getInstant(mActivity).getFlashProductsFromServer(new ListCallback<FlashSaleProduct>() {
			@Override
			public void setData(List<FlashSaleProduct> result) {
				if(result != null){
					updateFlashProduct(result);
				}
				
				refreshFlashProductOver = true;
				overFresh();
			}
		});
	}
	
	public void refreshGroupon() {
		GrouponManager.getInstantContext(mActivity).getGrouponsFromServer(new ListCallback<Groupon>() {
			@Override
			public void setData(List<Groupon> result) {
				if(result != null){
					updateGrouponProduct(result);
				}
				
				refreshGrouponOver = true;
				overFresh();
			}
		});
	}
	
	public void refreshGlobalSetting() {
		GlobalSettingManager.getInstant(mActivity).getGlobalSettingFromServer(new ListCallback<ServerGlobalSetting>() {

			@Override
			public void setData(List<ServerGlobalSetting> result) {
				// The settings list is not used here; this request only counts toward completion.
				refreshGlobalSettingOver = true;
				overFresh();
			}
			
		});
	}
	
	private void overFresh(){
		// Example: if banners, flash sale and groupons answer but settings never calls back, the
		// refresh header and loading animation stay visible.
		if(refreshAutoScrollViewOver && refreshFlashProductOver && refreshGrouponOver && refreshGlobalSettingOver){
			mPullToRefreshScrollView.onRefreshComplete();  
			hideWaitImg();
		}
	}
	
	public void updateAutoScrollView(List<Event> dataList) {
		mAutoScrollAdapter.setItems(dataList);
		// Auto-scrolling starts only once banner data has arrived.
		mAutoScrollViewPager.startAutoScroll();
	}
	
	public void updateFlashProduct(List<FlashSaleProduct> flashSaleProducts) {
		mFlashSaleAdapter.setItems(flashSaleProducts);
		// The countdown runnable decrements this list in place and reads it by grid position.
		listOfTimes = mFlashSaleAdapter.getTimeList();
		
		// Stops the previous runnable before posting a new one, so after each refresh only one
		// chain of ticks updates the countdowns.
		if (myCountDownRunnable != null) {
			myCountDownRunnable.stop();
		}
		myCountDownRunnable = new MyCountDownRunnable();  
        mHandler.post(myCountDownRunnable);  
	}
	
	
	public void updateGrouponProduct(List<Groupon> groupons) {
		mGrouponListAdapter.setItems(groupons);
	}
	

	private void showSearchResult(String keyWord){
		Intent intentSearchResult = new Intent(mActivity, ProductByConditionActivity.class);
		intentSearchResult.putExtra("keyword", keyWord);
		mActivity.startActivity(intentSearchResult);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_import_fruit_btn:
			viewCategoryImportFruit();
			break;

		case R.id.category_luxury_gift_btn:
			viewCategoryLuxuryGift();
			break;

		default:
			break;
		}		
	}
	
	private MyCountDownRunnable myCountDownRunnable;
	// Ticks the flash sale countdowns once per second and refreshes the visible items
	private class MyCountDownRunnable implements Runnable {
		/**
		 * Cleared by stop; the next run then skips the repost, which ends the chain.
		 */
		private boolean canRun = true;

		public void stop() {
			this.canRun = false;
		}

		/**
		 * The runnable reposts itself only when it has not been stopped and the grid has children;
		 * otherwise the chain of ticks ends.
		 */
		public void run() {
			if (canRun == false) {
				try {
					this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (mFlashSaleGradView.getChildCount() > 0) {
				
				// Each tick subtracts 1000 ms from every time above 1000 and leaves smaller values
				// alone. Example: 2500 becomes 1500, then 500, then stays 500.
				int j = 0;
				for (long nTime : listOfTimes) {
					if(nTime > 1000) {
						listOfTimes.set(j, nTime-1000L);
					}
					j++;
				}
				
				// Only on-screen cells are redrawn. The child index is the position minus the
				// first visible position, so positions 4 to 7 map to children 0 to 3.
				int firstVisibleViewIndex = mFlashSaleGradView.getFirstVisiblePosition();
				int lastVisibleViewIndex = mFlashSaleGradView.getLastVisiblePosition();
				
				for (int i = firstVisibleViewIndex; i <= lastVisibleViewIndex; i++) {
					
					View itemView=mFlashSaleGradView.getChildAt(i - firstVisibleViewIndex);
					FlashSaleAdapter.FlashSaleViewHolder flashSaleViewHolder=(FlashSaleAdapter.FlashSaleViewHolder)itemView.getTag();
                	
					long timeLeft = listOfTimes.get(i);
                	String timeString;
                	// Times of 1000 ms or less show a fixed expired label instead of a formatted
                	// countdown.
                	if(timeLeft > 1000) {
                		timeString = GadgetUtil.longToTime(timeLeft);
                	}else {
                		timeString = "已过期";
                	}
                	flashSaleViewHolder.mTimeCountView.setText(timeString);

				}

				// Schedules the next tick one second later on the same handler.
				mHandler.postDelayed(this, 1000);
			}
		}
	}
	
	private void viewCategoryImportFruit(){
		Bundle bundle2Send = new Bundle();
		// Opens the host's category screen at level 1 with the fruit category id and its localized
		// name; the true flag is passed through to the callback.
		bundle2Send.putString("category_id", Category.APPLE_TYPE_ID);
	    bundle2Send.putString("category_name", getResources().getString(R.string.import_fruit));
	    bundle2Send.putInt("category_level", 1);
	    mMainActivityCallback.viewCategoryFragment(bundle2Send,true);//跳转到Category二级目录
	}
	
	private void viewCategoryLuxuryGift(){
		Bundle bundle2Send = new Bundle();
		// Uses the same bundle keys and level as the fruit shortcut, with the luxury category id
		// and name.
		bundle2Send.putString("category_id", Category.LUXURY_TYPE_ID);
	    bundle2Send.putString("category_name", getResources().getString(R.string.luxury_gift));
	    bundle2Send.putInt("category_level", 1);
	    mMainActivityCallback.viewCategoryFragment(bundle2Send,true);//跳转到Category二级目录
	}
	
	private void viewProductDetail(int productId){
		Intent intentProductDetail = new Intent(mActivity, ProductDetailActivity.class);
		// The id travels as an int extra under the product_id key.
		intentProductDetail.putExtra("product_id",productId);
		mActivity.startActivity(intentProductDetail);
	}
	
	private void viewGrouponDetail(String url){
		Intent intentUrl=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		// Sends the URL to the named browser component rather than letting the system pick a
		// handler, when that browser is installed.
		intentUrl.setClassName("com.android.browser",
	            "com.android.browser.BrowserActivity");
		try {
			mActivity.startActivity(intentUrl);
		} catch (ActivityNotFoundException e) {
			// Clearing the component turns this back into an implicit VIEW intent, so any
			// installed handler can open the URL.
			intentUrl.setComponent(null);
			mActivity.startActivity(intentUrl);
		}
	}
	
	private void showWaitImg(){
		mLoadImg.setVisibility(View.VISIBLE);
		// Stopping before starting restarts the frame animation from its first frame if it was
		// already running.
		anim.stop();
		anim.start();
	}
	
	private void hideWaitImg(){
		// The animation is stopped before the view is hidden, so it does not keep cycling while
		// gone.
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}

}
