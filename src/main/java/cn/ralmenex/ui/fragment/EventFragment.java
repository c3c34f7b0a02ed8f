/*
 * Shows one event's products from an Event passed in the fragment arguments. It builds a one-image
 * banner pager, a pull-to-refresh product list and a cart button with a count badge. onAttach
 * keeps the host activity as an EventActivityCallback. onCreateView binds views and listeners only
 * when an event was supplied. On each resume it registers for cart count updates, refreshes the
 * cart, the banner and the server product list, and onPause unregisters again. Tapping a row opens
 * the product detail activity, while the back and cart buttons hand control to the host.
 */
package cn.ralmenex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Event;
import cn.ralmenex.entity.model.EventProduct;
import cn.ralmenex.listener.EventActivityCallback;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.EventManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.activity.ProductDetailActivity;
import cn.ralmenex.ui.adapter.EventAutoScrollViewAdapter;
import cn.ralmenex.ui.adapter.EventProductListAdapter;
import cn.ralmenex.util.GadgetUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import my.project.viewflowpager.AutoScrollViewPager;

@SuppressLint("NewApi")
public class EventFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private Activity mActivity;
	private EventActivityCallback mEventActivityCallback;
	private Event mEvent = null;
	private TextView mEventNameView;
	private ListView mEventGoodsListView;
	private PullToRefreshListView mPullToRefreshListView;
	private ImageView mBackBtn;
	private RelativeLayout mShopcartBtn;
	private TextView mShopcartNumView;
	private TextView mShopcartNumBgImg;
	private AutoScrollViewPager mAutoScrollViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private EventAutoScrollViewAdapter mAutoScrollAdapter;
	private EventProductListAdapter mEventProductListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event, container,
				false);
		mActivity = getActivity();
		
		initVariable();

		// Without an event no view field is bound, and onResume checks mEvent before touching
		// views, so that check must stay in step with this one.
		if(mEvent == null) {
			GadgetUtil.showShortToastCenter(mActivity, "请先指定活动编号");
		}
		else {
			initView(rootView);
			initListener();
			initData();
		}
		
		return rootView;
	}
	
	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        try {  
			// Casting at attach time makes a host without EventActivityCallback fail at once
			// rather than on the first back or cart tap.
			mEventActivityCallback = (EventActivityCallback) activity;  
        } catch (ClassCastException e) {  
            throw new ClassCastException(activity.toString()  
                    + "must implement OnArticleSelectedListener");  
        }  
    }
	
	/**
	 * 初始化变量
	 */
	private void initVariable() {
		Bundle bundle = getArguments();
		if(bundle != null) {
			if (bundle.containsKey("event_obj")) {
				// The key must hold a Parcelable Event; without it mEvent stays null and the
				// fragment shows only a toast.
				mEvent = bundle.getParcelable("event_obj");
			}
		}
		// Adapters are built whether or not an event exists, so initView can attach them without a
		// null check.
		mAutoScrollAdapter = new EventAutoScrollViewAdapter(mActivity);
		mEventProductListAdapter = new EventProductListAdapter(mActivity);
	}

	/**
	 * 初始化视图
	 */
	private void initView(View rootView) {
		mBackBtn = (ImageView) rootView.findViewById(R.id.event_back_btn);
		mEventNameView = (TextView) rootView.findViewById(R.id.event_header);
		// mEvent is non-null here because onCreateView calls initView only in that case.
		mEventNameView.setText(mEvent.event_name);
		
		mAutoScrollViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.view_pager);
		mCirclePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		mAutoScrollViewPager.setAdapter(mAutoScrollAdapter);
		mCirclePageIndicator.setViewPager(mAutoScrollViewPager);
		
		//自动滚动间隔 3 秒
		mAutoScrollViewPager.setInterval(3000);
		//滚动动画时长倍数
		mAutoScrollViewPager.setScrollDurationFactor(3.0);
		//边界效果设置
		mAutoScrollViewPager.setSlideBorderMode(2);
		
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.event_goods_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		// The adapter goes on the inner ListView that the pull-to-refresh wrapper returns, not on
		// the wrapper itself.
		mEventGoodsListView = mPullToRefreshListView.getRefreshableView();
		mEventGoodsListView.setAdapter(mEventProductListAdapter);
		
		mShopcartBtn = (RelativeLayout) rootView.findViewById(R.id.event_goto_shopcart);
		mShopcartNumView = (TextView) rootView.findViewById(R.id.event_shopcart_num);
		mShopcartNumBgImg = (TextView) rootView.findViewById(R.id.event_point_bg);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mShopcartBtn.setOnClickListener(this);

		mEventGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The product comes from the row's tag, an EventProductViewHolder that the adapter
				// fills, rather than from position, so list positions never need mapping to data
				// indexes.
				EventProductListAdapter.EventProductViewHolder eventProductViewHolder = (EventProductListAdapter.EventProductViewHolder) view.getTag();
				EventProduct eventProduct = eventProductViewHolder.mProduct;
				intentToGoodsDetail(eventProduct.product_id);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
	}
	
	@Override
	public void onResume() {
		if(mEvent != null) {
			//监听购物车数据改变
			ShopCartLogic.getInstant(mActivity).setOnShopCartUpdate(new ShopCartLogic.OnShopCartUpdateListener() {
				@Override
				public void getTotalProductNumber(int total) {
					refreshShopcartProdNumView(total);
				}
			});
			
			refreshShopcartView();
			refreshAutoScroll();
			// The product list reloads on every resume, including a return from the detail screen.
			refreshProductList(mEvent.event_id);
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Set again on resume; until then the cart does not hold this fragment's views.
		ShopCartLogic.getInstant(mActivity).setOnShopCartUpdate(null);
		super.onPause();
	}
	
	private void refreshShopcartProdNumView(int num) {
		// Each count update animates the badge background, then writes the number as text, e.g. 3
		// becomes "3".
		GadgetUtil.scalePointView(mShopcartNumBgImg);
		mShopcartNumView.setText(num + "");
	}

	private void gotoShopcart() {
		if(mEventActivityCallback != null) {
			mEventActivityCallback.intentToShopcart();
		}
	}
	
	/**
	 * 刷新购物车列表
	 */
	private void refreshShopcartView() {
		// Guests skip the cart request, so the badge keeps the text from its layout; a status
		// other than SHOPCART_SUCCEED only shows a toast.
		if(MUserManager.getInstant(mActivity).getLoginState()) {
			String userId = MUserManager.getInstant(mActivity).getUserId();
			ShopCartLogic.getInstant(mActivity).updateShopcart(userId, new StatusCallback() {
				@Override
				public void getStatus(int status) {
					if(status != ShopCartLogic.SHOPCART_SUCCEED) {
						GadgetUtil.showShortToastCenter(mActivity, "初始化购物车失败");
					}
				}
			});
		}
	}
	
	/**
	 * 刷新商品列表
	 */
	private void refreshProductList(String eventId) {
		EventManager.getInstant(mActivity).getProductByEventFromServer(eventId, new ListCallback<EventProduct>() {
			@Override
			public void setData(List<EventProduct> result) {
				// A null result keeps the rows already shown.
				if(result != null) {
					updateGoodsList(result);
				}
				
				//停止刷新控制
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}
	
	private void refreshAutoScroll() {
		// The banner always holds exactly one image, the event's own event_img.
		List<String> eventImgs = new ArrayList<String>();
		eventImgs.add(mEvent.event_img);

		updateAutoScrollView(eventImgs);
	}

	public void updateAutoScrollView(List<String> dataList) {
		mAutoScrollAdapter.setItems(dataList);
		mAutoScrollViewPager.startAutoScroll();
	}

	/*--------------------商品列表----------------------*/

	/**
	 * 更新现实列表
	 * 
	 * @param dataList
	 */
	public void updateGoodsList(List<EventProduct> dataList) {
		mEventProductListAdapter.setItems(dataList);
	}

	/**
	 * 跳转到商品详情界面
	 * 
	 * @param productId
	 */
	private void intentToGoodsDetail(int productId) {
		Intent intentGoodsDetail = new Intent(mActivity, ProductDetailActivity.class);
		intentGoodsDetail.putExtra("product_id", productId);
		mActivity.startActivity(intentGoodsDetail);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Abbreviated date plus time of the pull, shown as the last-updated label.
		String label = DateUtils.formatDateTime(mActivity,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);
		
		// Do work to refresh the list here.
		refreshProductList(mEvent.event_id);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(mActivity,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);

		// Pull-up loads nothing more; it only updates the label and ends the refresh at once.
		mPullToRefreshListView.onRefreshComplete();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_back_btn:
			closeParentWin();
			break;
		case R.id.event_goto_shopcart:
			gotoShopcart();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关闭当前Activity
	 */
	private void closeParentWin() {
		// Closing is left to the host activity, which holds the window.
		mEventActivityCallback.closeWin();
	}

}
