/*
 * Shows one product's detail screen: it takes the product id from the launching intent's extras
 * and swaps three tab fragments into one container, passing each the same extras bundle. While the
 * screen is resumed it registers listeners on the shared cart and collection singletons, so the
 * cart badge and the collect icon refresh when those change, and it removes the listeners on
 * pause. The add-to-cart and collect actions act only for a logged-in user and report their
 * outcome through status callbacks as toasts. Sharing first fetches the full product and its
 * default image through initProduct, then hands the product name and image to the Weibo SDK, or
 * builds a Qzone bundle from the product's image URLs.
 */
package cn.ralmenex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.ProductActivityCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.CollectionManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.logic.ThirdPlatformManager;
import cn.ralmenex.ui.fragment.CommentFragment;
import cn.ralmenex.ui.fragment.GoodsDetailFragment;
import cn.ralmenex.ui.fragment.GoodsImgWordsFragment;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides handling clicks, it implements ProductActivityCallback, whose showWait, hideWait and
 * intentToShopcart let other code drive the loading spinner and cart navigation, and
 * IWeiboHandler.Response to receive Weibo share results in onResponse.
 */
public class ProductDetailActivity extends FragmentActivity implements View.OnClickListener, ProductActivityCallback,
		IWeiboHandler.Response {
	private ImageView mBackBtn, mLoadImg;
	private TextView mBarBaseBtn, mBarImgsBtn, mBarCommentBtn, mAddShopcartBtn, mCollectBtn, mShopcartAllProdNumView,
			mShopcartNumBgImg;
	private RelativeLayout mGotoShopcartBtn;
	/**
	 * Intent extras captured in onCreate; read for product_id and passed unchanged as arguments to
	 * every tab fragment.
	 */
	private Bundle mBundle;
	private TextView mShareBtn;
	/**
	 * The loading image's own drawable, started and stopped by showWaitImg and hideWaitImg; the
	 * cast in initView requires the layout to give that image an AnimationDrawable.
	 */
	private AnimationDrawable anim;

	/**
	 * After initVariable this holds only product_id; initProduct replaces it with the full product
	 * fetched for sharing. It stays null when the extras lack product_id, yet the cart, collect
	 * and share paths all read its id.
	 */
	private Product mProduct = null;
	/**
	 * Created anew on every Weibo share; onNewIntent also passes returning intents to it.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Image attached to a Weibo share: the loaded product picture, or the launcher icon when
	 * loading fails.
	 */
	private Bitmap mBmp = null;
	private QzoneShare mQzoneShare = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before listeners are attached, and the details tab is placed in the
		// container first without touching the tab bar backgrounds.
		setContentView(R.layout.fragment_goods_detail_container);
		mBundle = getIntent().getExtras();
		initVariable();
		initView();
		initListener();
		viewBaseMsg();
	}

	@Override
	protected void onResume() {
		// Set on every resume because onPause clears it; the cart logic reports the new total item
		// count, which goes to the badge.
		ShopCartLogic.getInstant(this).setOnShopCartUpdate(new ShopCartLogic.OnShopCartUpdateListener() {
			@Override
			public void getTotalProductNumber(int number) {
				refreshShopcartProdNumView(number);
			}
		});

		CollectionManager.getInstant(this).setOnCollectionUpdateListener(
				new CollectionManager.OnCollectionUpdateListener() {
			@Override
			public void collectionUpdated() {
				refreshCollectMark();
			}
		});

		// Both listeners are in place before these refresh requests start; each request runs only
		// for a logged-in user.
		updateShopcart();// 更新购物数量
		updateCollection();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The cart and the collection manager outlive this screen; onResume sets both listeners
		// again.
		ShopCartLogic.getInstant(this).setOnShopCartUpdate(null);
		CollectionManager.getInstant(this).setOnCollectionUpdateListener(null);
		super.onPause();
	}

	/**
	 * 初始化控件数据
	 */
	private void initVariable() {
		// Without extras or without the key, mProduct stays null.
		if (mBundle != null && mBundle.containsKey("product_id")) {
			mProduct = new Product();
			mProduct.product_id = mBundle.getInt("product_id");
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mLoadImg = (ImageView) findViewById(R.id.goods_detail_load_anim);
		// Grabs the image's drawable once so later show and hide calls control the same animation.
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		mBackBtn = (ImageView) findViewById(R.id.goods_detail_back_btn);
		mBarBaseBtn = (TextView) findViewById(R.id.goods_detail_bar_base);
		mBarImgsBtn = (TextView) findViewById(R.id.goods_detail_bar_imgs);
		mBarCommentBtn = (TextView) findViewById(R.id.goods_detail_bar_comment);
		mAddShopcartBtn = (TextView) findViewById(R.id.add_to_shopcart_btn);
		mCollectBtn = (TextView) findViewById(R.id.goods_detail_collect_btn);
		mShopcartAllProdNumView = (TextView) findViewById(R.id.shopcart_all_prod_count);
		mGotoShopcartBtn = (RelativeLayout) findViewById(R.id.goto_shopcart_btn);
		mShopcartNumBgImg = (TextView) findViewById(R.id.small_point_bg);
		mShareBtn = (TextView) findViewById(R.id.good_detail_share_btn);
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mBarBaseBtn.setOnClickListener(this);
		mBarImgsBtn.setOnClickListener(this);
		mBarCommentBtn.setOnClickListener(this);
		mGotoShopcartBtn.setOnClickListener(this);
		mAddShopcartBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
	}

	/**
	 * 刷新收藏
	 */
	private void updateCollection() {
		// Nothing happens for a logged-out user; for a logged-in one the callback toasts only when
		// the status is not COLLECT_SUCCEED.
		if (MUserManager.getInstant(this).getLoginState()) {
			String userId = MUserManager.getInstant(this).getUserId();
			CollectionManager.getInstant(this).updateMyCollectionLocal(userId, new StatusCallback() {
				@Override
				public void getStatus(int status) {
					// 初始化收藏
					if (status != CollectionManager.COLLECT_SUCCEED) {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "初始化收藏失败");
					}
				}
			});
		}
	}

	/**
	 * 更新购物车
	 */
	private void updateShopcart() {
		// Same pattern as updateCollection: skipped when logged out, and a toast appears only on a
		// non-success status.
		if (MUserManager.getInstant(this).getLoginState()) {
			String userId = MUserManager.getInstant(this).getUserId();
			ShopCartLogic.getInstant(this).updateShopcart(userId, new StatusCallback() {
				@Override
				public void getStatus(int status) {
					// 初始化购物车
					if (status != ShopCartLogic.SHOPCART_SUCCEED) {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "初始化购物车失败");
					}
				}
			});
		}
	}

	/**
	 * 刷新收藏标识
	 */
	private void refreshCollectMark() {
		// Chooses the collected or uncollected icon from the local collection state. setBounds is
		// needed because setCompoundDrawables draws with the drawable's own bounds, and a drawable
		// with empty bounds shows nothing.
		if (CollectionManager.getInstant(this).hasCollectProductLocal(mProduct.product_id)) {
			Drawable drawable = getResources().getDrawable(R.drawable.ico_collected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mCollectBtn.setCompoundDrawables(null, drawable, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.ico_collect);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mCollectBtn.setCompoundDrawables(null, drawable, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks recolor the bar, then replace the fragment. The cart and collect buttons read
		// mProduct.product_id, so they depend on product_id having been present in the extras.
		switch (v.getId()) {
		case R.id.goods_detail_back_btn:// 退出
			closeWin();
			break;
		case R.id.goods_detail_bar_base:
			changeTabBarBg(R.id.goods_detail_bar_base);
			viewBaseMsg();
			break;
		case R.id.goods_detail_bar_imgs:
			changeTabBarBg(R.id.goods_detail_bar_imgs);
			viewImgs();
			break;
		case R.id.goods_detail_bar_comment:
			changeTabBarBg(R.id.goods_detail_bar_comment);
			viewComment();
			break;
		case R.id.add_to_shopcart_btn:// 添加购物车
			addOneToShopcart(mProduct.product_id);
			break;
		case R.id.goods_detail_collect_btn:// 商品收藏
			collectProduct(mProduct.product_id);
			break;
		case R.id.good_detail_share_btn:// 分享
			pressShare();
			break;
		case R.id.goto_shopcart_btn:// 购物车页面
			gotoShopcart();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击分享
	 */
	private void pressShare() {
		// The chosen row index picks the platform: row 0 shares to Weibo, row 1 to Qzone.
		String[] items = { "分享到新浪微博", "分享到QQ空间" };
		AlertDialog.Builder alertWin = new AlertDialog.Builder(this);
		alertWin.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					shareProductToWeibo();
				} else if (which == 1) {
					shareToTencent();
				}
			}
		});
		alertWin.show();
	}

	/**
	 * 关闭窗口
	 */
	private void closeWin() {
		finish();
	}

	/**
	 * 商品基本信息页面
	 */
	private void viewBaseMsg() {
		// replace drops whatever tab fragment is in the container, and a new instance is built on
		// each click, so a tab keeps no state when you switch away and back. commit applies the
		// change asynchronously.
		GoodsDetailFragment goodsDetailFragment = new GoodsDetailFragment();
		goodsDetailFragment.setArguments(mBundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.goods_detail_fragment_div, goodsDetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * 显示商品介绍图
	 */
	private void viewImgs() {
		GoodsImgWordsFragment goodsImgsFragment = new GoodsImgWordsFragment();
		goodsImgsFragment.setArguments(mBundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.goods_detail_fragment_div, goodsImgsFragment);
		fragmentTransaction.commit();

	}

	/**
	 * 显示评论
	 */
	private void viewComment() {
		CommentFragment commentFragment = new CommentFragment();
		commentFragment.setArguments(mBundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.goods_detail_fragment_div, commentFragment);
		fragmentTransaction.commit();
	}

	/**
	 * 改变菜单背景
	 * 
	 * @param viewId
	 */
	private void changeTabBarBg(int viewId) {
		// The selected tab gets the selected color. Unselected tabs get the unclicked color, or,
		// for the two outer tabs, the left or right corner-border background.
		switch (viewId) {
		case R.id.goods_detail_bar_base:
			mBarBaseBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_bg));
			mBarImgsBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_unclick_bg));
			mBarCommentBtn.setBackgroundResource(R.drawable.border_corner_r);
			break;
		case R.id.goods_detail_bar_imgs:
			mBarBaseBtn.setBackgroundResource(R.drawable.border_corner_l);
			mBarImgsBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_bg));
			mBarCommentBtn.setBackgroundResource(R.drawable.border_corner_r);
			break;
		case R.id.goods_detail_bar_comment:
			mBarBaseBtn.setBackgroundResource(R.drawable.border_corner_l);
			mBarImgsBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_unclick_bg));
			mBarCommentBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_bg));
			break;
		default:
			break;
		}
	}

	/**
	 * 添加一件商品到购物车
	 */
	private void addOneToShopcart(int productId) {
		// Adds a quantity of 1 for the logged-in user; when not logged in, nothing happens and no
		// message is shown.
		if (MUserManager.getInstant(this).isLogin()) {
			String userId = MUserManager.getInstant(this).getUserId();
			ShopCartLogic.getInstant(this).addShopcartOnServer(productId, 1, userId, new StatusCallback() {
				@Override
				public void getStatus(int status) {
					// 添加到服务器
					if (status == ShopCartLogic.SHOPCART_SUCCEED) {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "成功加入购物车");
					} else {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "加入购物车失败");
					}
				}
			});
		}
	}

	/**
	 * 刷新购物车商品数量
	 */
	private void refreshShopcartProdNumView(int num) {
		// The "" + num concatenation makes this setText(CharSequence); passing the int directly
		// would call setText(int) and look it up as a string resource id.
		GadgetUtil.scalePointView(mShopcartNumBgImg);
		mShopcartAllProdNumView.setText("" + num);
	}

	/**
	 * 商品收藏
	 */
	private void collectProduct(int productId) {
		if (MUserManager.getInstant(this).isLogin()) {
			// The spinner is shown before the request, and the callback hides it whatever the
			// status; a logged-out tap shows no spinner and does nothing.
			showWait();
			String userId = MUserManager.getInstant(this).getUserId();
			CollectionManager.getInstant(this).doCollection(userId, productId, new StatusCallback() {
				@Override
				public void getStatus(int status) {
					if (status != CollectionManager.COLLECT_SUCCEED) {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "操作失败");
					}
					hideWait();
				}
			});
		}
	}

	/**
	 * 跳转到购物车
	 */
	private void gotoShopcart() {
		Intent intentShopcart = new Intent(ProductDetailActivity.this, MainActivity.class);
		// The static flag is set before launch so MainActivity can read it. CLEAR_TOP reuses an
		// existing MainActivity in the task and finishes the activities above it, this one
		// included.
		IntentConstant.PRODUCT_DETAIL_TO_SHOPCART = true;
		intentShopcart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentShopcart);
	}

	private void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		// Stopping first makes start restart from the first frame even when the animation is
		// already running.
		anim.stop();
		anim.start();
	}

	private void hideWaitImg() {
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}

	@Override
	public void showWait() {
		showWaitImg();
	}

	@Override
	public void hideWait() {
		hideWaitImg();
	}

	@Override
	public void intentToShopcart() {
		gotoShopcart();
	}

	// 分享微博
	private void shareProductToWeibo() {
		// The app key comes from string resources.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getResources().getString(R.string.weibo_app_key));
		// 接收微博客户端返回的数据，成功时回调 {@link IWeiboHandler.Response#onResponse}
		if (getIntent().getExtras() != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		// When the Weibo app is not installed, only a download-cancel listener is registered and
		// nothing is shared.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "取消下载");
				}
			});
		} else {
			try {
				// A false result ends the share silently; a WeiboShareException from these calls
				// is caught below and its message is shown as a toast.
				boolean checkEnv = mWeiboShareAPI.checkEnvironment(true);
				if (!checkEnv) {
					return;
				}

				if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
					// SDK 分享
					sentWeiboMsg();
				} else {
					GadgetUtil.showShortToastCenter(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				GadgetUtil.showShortToastCenter(this, e.getMessage());
			}
		}
	}

	/**
	 * Fetches the full product, stores it in mProduct, and loads its default image into mBmp. It
	 * then calls the callback with 0 for a loaded image, or with 1 after falling back to the
	 * launcher icon. When the load is cancelled or the product is null, it only hides the spinner,
	 * so the callback never runs and nothing is shared. Each listener path hides the spinner shown
	 * here.
	 */
	private void initProduct(final StatusCallback callback) {
		showWait();
		ProductManager.getInstant(this).getProductDetail(mProduct.product_id, new MSimpleCallback<Product>() {
			@Override
			public void setData(Product product) {
				if (product != null) {
					mProduct = product;
					String defaultImgName = ProductManager.getDefaultProductImg(product.product_imgs);
					String imgUrl = GadgetUtil.getImageUrl(defaultImgName);
					ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// 图片加载失败时使用应用图标
							BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(
									R.drawable.ic_launcher);
							mBmp = bitmapDrawable.getBitmap();
							// Neither share callback reads this status, so both outcomes go on to
							// share.
							callback.getStatus(1);
							hideWait();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mBmp = loadedImage;
							callback.getStatus(0);
							hideWait();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							hideWait();
						}

					});
				} else {
					hideWait();
				}
			}
		});
	}

	// 发送微博的方法
	private void sentWeiboMsg() {
		// Runs only after initProduct has replaced mProduct and set mBmp, so the name and image
		// are the fetched ones.
		initProduct(new StatusCallback() {
			@Override
			public void getStatus(int status) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				TextObject textObject = new TextObject();
				textObject.text = mProduct.product_name;
				weiboMessage.textObject = textObject;

				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(mBmp);
				weiboMessage.imageObject = imageObject;

				// 初始化微博的分享消息
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as the transaction id that labels this
				// request.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// 发送请求消息到微博，唤起微博分享界面
				mWeiboShareAPI.sendRequest(request);
			}
		});

	}

	// 分享到腾讯
	private void shareToTencent() {
		// The Qzone share uses the QQ token held by the third-party platform manager, and it is
		// built before the product is fetched.
		mQzoneShare = new QzoneShare(this, ThirdPlatformManager.getInstant(this).getTencentAuth().getQQToken());
		initProduct(new StatusCallback() {
			@Override
			public void getStatus(int status) {
				Bundle params = new Bundle();
				// Qzone gets image URLs rather than mBmp. The list is copied into an ArrayList
				// because putStringArrayList accepts only that type.
				List<String> imgurl = ProductManager.getProductImagesUrl(mProduct.product_imgs);
				ArrayList<String> imgurlList = new ArrayList<String>(imgurl);
				params.putInt("req_type", 1);
				params.putString("title", getResources().getString(R.string.app_name));
				params.putString("summary", mProduct.product_name);
				params.putStringArrayList("imageUrl", imgurlList);
				params.putString("targetUrl",
						getResources().getString(R.string.app_download_url));
				doShareToQQ(params);
			}
		});

	}

	private void doShareToQQ(final Bundle params) {
		// shareToQzone is started on a new worker thread, and the toasts in its listener come from
		// that call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQzoneShare.shareToQzone(ProductDetailActivity.this, params, new IUiListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onComplete(Object response) {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, "onComplete");
					}

					@Override
					public void onError(UiError e) {
						GadgetUtil.showShortToastCenter(ProductDetailActivity.this, e.errorDetail);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从微博分享返回到当前应用时，在此处接收微博客户端返回的数据；
		// 执行成功时调用 {@link IWeiboHandler.Response#onResponse}

		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// The toasts label the codes: 0 shows success, 1 cancelled and 2 failed; any other code
		// shows nothing.
		switch (baseResp.errCode) {
		case 0:
			GadgetUtil.showShortToastCenter(this, "分享成功");
			break;
		case 1:
			GadgetUtil.showShortToastCenter(this, "取消分享");
			break;
		case 2:
			GadgetUtil.showShortToastCenter(this, "分享失败");
			break;
		default:
			break;
		}

	}

}
