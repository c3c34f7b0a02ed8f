/*
 * Shows a product's detail page for the product_id in the fragment arguments. A Product holding
 * only that id is built first, then ProductManager fetches the full record and onDataLoaded fills
 * the limit notice, flash-sale block, prices, shipping fee and image carousel. The host's wait
 * overlay is shown before each fetch and hidden in its callback. When the flash-sale countdown
 * ends the product is fetched again. The buy button adds one unit to the server cart and asks the
 * host to open the cart.
 */
package cn.ralmenex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.ProductActivityCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.GlobalSettingManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.adapter.ProductDetailAutoScrollViewAdapter;
import cn.ralmenex.ui.customview.CustomerCountDownTextView;
import cn.ralmenex.util.GadgetUtil;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

import my.project.viewflowpager.AutoScrollViewPager;

/**
 * 商品详情界面
 */
@SuppressLint("NewApi")
public class GoodsDetailFragment extends Fragment implements View.OnClickListener {
	
	private Activity mActivity;
	private ProductActivityCallback mProductActivityCallback;
	private Product mProduct = null;
	private TextView mLimitationMsg;
	private AutoScrollViewPager mAutoScrollViewPager;
	private ProductDetailAutoScrollViewAdapter mAutoScrollAdapter;
	private CirclePageIndicator mCirclePageIndicator;
	private RelativeLayout mAutoScrollViewContainer;
	private RelativeLayout mFlashSaleContainer;
	private TextView mFlashSalePriceView;
	private CustomerCountDownTextView mLeftTimeView;
	private TextView mLeftTimeLabelView;
	private TextView mTaoyxPriceView;
	private TextView mMarketPriceView;
	private TextView mProductNameView;
	private TextView mFlashSaleBtn;
	private TextView mShipFeeView;
	private TextView mFreeShipFeeView;
	private TextView mContactView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_goods_detail,
				container, false);
		mActivity = getActivity();
		
		initVariable();
		
		// mProduct is null only when the arguments lack product_id, and then no view is bound.
		if(mProduct == null) {
			GadgetUtil.showShortToastCenter(mActivity, "请先指定商品编号");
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
			mProductActivityCallback = (ProductActivityCallback) activity;  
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
			if (bundle.containsKey("product_id")) {
				mProduct = new Product();
				// Only the id is set; every other field is filled once onDataLoaded replaces this
				// object with the fetched one.
				mProduct.product_id = bundle.getInt("product_id");
	        }
		}
		
		mAutoScrollAdapter = new ProductDetailAutoScrollViewAdapter(mActivity);
	}

	/**
	 * 初始化视图
	 */
	private void initView(View rootView) {
		mLimitationMsg = (TextView) rootView.findViewById(R.id.goods_limit);
		mFlashSaleContainer = (RelativeLayout) rootView.findViewById(R.id.flash_sale_div);
		mFlashSalePriceView = (TextView) rootView.findViewById(R.id.flash_sale_price);
		mLeftTimeLabelView = (TextView) rootView.findViewById(R.id.left_time_label);
		mLeftTimeView = (CustomerCountDownTextView) rootView.findViewById(R.id.left_time);
		mProductNameView = (TextView) rootView.findViewById(R.id.goods_name);
		mTaoyxPriceView = (TextView) rootView.findViewById(R.id.taoyx_price);
		mMarketPriceView = (TextView) rootView.findViewById(R.id.market_price);
		
		//先伸展高度，后续设置为宽度一致
		mAutoScrollViewContainer = (RelativeLayout) rootView.findViewById(R.id.good_detail_autoscrollview_div);
		mAutoScrollViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Makes the carousel container square: a measured width of 720 gives a height of
				// 720. The listener is never removed, so this runs on each layout pass.
				mAutoScrollViewContainer.getLayoutParams().height = mAutoScrollViewContainer.getMeasuredWidth();
			}
		});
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
		
		mFlashSaleBtn = (TextView) rootView.findViewById(R.id.goods_detail_buy_btn);
		mShipFeeView = (TextView) rootView.findViewById(R.id.send_fee);
		mFreeShipFeeView = (TextView) rootView.findViewById(R.id.baoyou_content);
		mContactView = (TextView) rootView.findViewById(R.id.after_sale_content);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mFlashSaleBtn.setOnClickListener(this);
		mLeftTimeView.setOnFinishedListener(new CustomerCountDownTextView.OnTimeFinish() {
			@Override
			public void finished() {
				// Refetching when the countdown ends lets the page redraw its prices and
				// flash-sale block from the server's current state.
				refreshProduct(mProduct.product_id);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		refreshProduct(mProduct.product_id);
	}
	
	/**
	 * 刷新商品详情
	 */
	private void refreshProduct(int productId) {
		// hideWait is called in the fetch callback whether or not a product came back.
		mProductActivityCallback.showWait();
		// The free-shipping line is written only when the threshold is above zero; otherwise the
		// view keeps its layout text.
		if(GlobalSettingManager.getInstant(mActivity).getFreeSendMoney() > 0) {
			mFreeShipFeeView.setText("全场满￥" + GlobalSettingManager.getInstant(mActivity).getFreeSendMoney() + "包邮");
		}
		mContactView.setText(GlobalSettingManager.getInstant(mActivity).getContactMsg());
		ProductManager.getInstant(mActivity).getProductDetail(productId, new MSimpleCallback<Product>() {
			@Override
			public void setData(Product result) {
				if(result != null) {
					onDataLoaded(result);
				}
				mProductActivityCallback.hideWait();
			}
		});
	}
	
	private void onDataLoaded(Product product) {
		if(product != null) {
			// Later refreshes, the shipping fee and the buy button read this loaded product.
			mProduct = product;
			
			//限购提示消息
			if(product.limitation != null) {
				mLimitationMsg.setVisibility(View.VISIBLE);
				mLimitationMsg.setText("热门商品，每人限购 " + product.limitation.num + " 件");
			}
			else {
				mLimitationMsg.setVisibility(View.GONE);
			}
			
			Double eventPrice = product.event_price;
			// The flash-sale block appears only when event_price differs from the
			// Product.NONE_EVENT_PRICE sentinel; Double.equals compares the values.
			if(!Product.NONE_EVENT_PRICE.equals(eventPrice)) {
				mFlashSalePriceView.setText("￥" + product.event_price);
				// A positive event_time starts the countdown with that value; zero or less hides
				// the timer but keeps the sale price visible.
				if(product.event_time > 0) {
					mLeftTimeView.start(product.event_time);
					mLeftTimeLabelView.setVisibility(View.VISIBLE);
					mLeftTimeView.setVisibility(View.VISIBLE);
				}
				else {
					mLeftTimeLabelView.setVisibility(View.GONE);
					mLeftTimeView.setVisibility(View.GONE);
				}
				mFlashSaleContainer.setVisibility(View.VISIBLE);
			}
			else {
				mFlashSaleContainer.setVisibility(View.GONE);
			}
			mProductNameView.setText(product.product_name);
			mTaoyxPriceView.setText("￥" + product.taoyx_price);
			mMarketPriceView.setText("￥" + product.market_price);
			// The shipping fee is worked out by GlobalSettingManager from taoyx_price, so it
			// follows the loaded product's price.
			mShipFeeView.setText("￥" + GlobalSettingManager.getInstant(mActivity).getFinalSendFee(mProduct.taoyx_price));

			refreshAutoScrollView(getImgUrls(product.product_imgs));	
		}
	}
	
	/**
	 * 解析图片地址
	 */
	private List<String> getImgUrls(String imgUrlStr) {
		// Image URLs come as one comma-separated string: "a.jpg,b.jpg" gives two items, and
		// String.split drops trailing empties, so "a.jpg," gives one.
		String[] urlArray = imgUrlStr.split(",");
		// Arrays.asList returns a fixed-size list backed by the array, so the adapter receives a
		// list it cannot add to.
		return Arrays.asList(urlArray);
	}
	
	public void refreshAutoScrollView(List<String> dataList) {
		mAutoScrollAdapter.setItems(dataList);
		mAutoScrollViewPager.startAutoScroll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_detail_buy_btn:
			buyCurrentGoods();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 购买当前商品操作
	 */
	private void buyCurrentGoods() {
		// Only logged-in users add to the cart; the quantity is always 1, success opens the cart
		// through the host, and any other status shows a toast.
		if(MUserManager.getInstant(mActivity).isLogin()) {
			String userId = MUserManager.getInstant(mActivity).getUserId();
			ShopCartLogic.getInstant(mActivity).addShopcartOnServer(mProduct.product_id, 1, userId, new StatusCallback() {
				@Override
				public void getStatus(int status) {
					if(status == ShopCartLogic.SHOPCART_SUCCEED) {
						intentToShopcart();
					}
					else {
						GadgetUtil.showShortToastCenter(mActivity, "加入购物车失败");
					}
				}
			});
		}
	}
	
	/**
	 * 跳转到购物车
	 */
	private void intentToShopcart() {
		mProductActivityCallback.intentToShopcart();
	}
	
}
