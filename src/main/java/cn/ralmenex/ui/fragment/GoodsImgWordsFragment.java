/*
 * Shows a product's HTML description in a WebView, using the product_id from the fragment
 * arguments. After onAttach keeps the host as a ProductActivityCallback, onCreateView sets up zoom
 * and layout settings, installs a page-finished hook and fetches the product through
 * ProductManager. The host's wait overlay is shown before the fetch and hidden once the page has
 * loaded, or at once if no product came back.
 */
package cn.ralmenex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.ProductActivityCallback;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.util.GadgetUtil;

/**
 * 商品详情图文介绍部分
 */
public class GoodsImgWordsFragment extends Fragment {
	
	private Activity mActivity;
	private ProductActivityCallback mProductActivityCallback;
	private Product mProduct;
	private WebView mContentView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_goods_detail_img,
				container, false);
		mActivity = getActivity();
		
		initVariable();

		// Without a product_id argument no view is set up and no fetch starts.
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
				mProduct.product_id = bundle.getInt("product_id");
			}
		}
	}

	/**
	 * 初始化视图
	 */
	@SuppressLint("NewApi")
	private void initView(View rootView) {
		mContentView = (WebView) rootView.findViewById(R.id.imgwords_container);
		WebSettings ws = mContentView.getSettings();

		ws.setSupportZoom(true); // 设置可以支持缩放
		ws.setBuiltInZoomControls(true);// 设置出现缩放工具
		// 隐藏缩放按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setDisplayZoomControls exists only from API 11, so pinch zoom stays while the
			// on-screen buttons are hidden there and the older path leaves them.
			ws.setDisplayZoomControls(false);
		}

		ws.setLoadWithOverviewMode(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mContentView.setWebViewClient(new WebViewClient(){  
            @Override  
            public void onPageFinished(WebView view, String url) {
            	// Hiding the overlay here rather than in the fetch callback keeps it up until the
            	// HTML has rendered.
            	mProductActivityCallback.hideWait();
            }
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		updateImgwords(mProduct.product_id);
	}
	
	private void updateImgwords(int productId) {
		mProductActivityCallback.showWait();
		ProductManager.getInstant(mActivity).getProductDetail(productId, new MSimpleCallback<Product>() {

			@Override
			public void setData(Product result) {
				if(result != null) {
					refreshWebView(result.product_description);
				}
				else {
					// With no product the page never loads, so the overlay must be hidden here
					// instead.
					mProductActivityCallback.hideWait();
				}
			}
		});
	}
	
	private void refreshWebView(String content) {
		//webView方式，显示商品信息
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mContentView.loadData(content, "text/html; charset=UTF-8", null);
		}
		else {
			mContentView.getSettings().setDefaultTextEncodingName("UTF-8");		
			mContentView.loadData(content, "text/html", "UTF-8");
		}
	}
	
}
