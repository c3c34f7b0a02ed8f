/*
 * Shows the signed-in user's shopping cart as a list and keeps the total, shipping fee and
 * checkout count in step with the shared ShopCartLogic singleton, while handling edit mode,
 * select-all, long-press removal and checkout. On each resume it fetches the cart from the server
 * and registers four listeners on the singleton; on pause it clears them. Leaving edit mode pushes
 * local quantities to the server and rolls back to the server's counts if that fails. Checkout
 * runs a stock check task, and only when it reports no error does it copy the selected products,
 * total and shipping fee into OrderManager and open the send-order screen.
 */
package cn.ralmenex.ui.fragment;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.entity.model.ShopCartItem;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.MainActivityCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.GlobalSettingManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.activity.SendOrderActivity;
import cn.ralmenex.ui.adapter.ShopcartGoodsListAdapter;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.CheckNum;

import java.util.List;

/**
 * The host activity must implement MainActivityCallback, which onAttach enforces. Every view field
 * is looked up in initView, so the listeners and helpers below need onCreateView to have run
 * first.
 */
@SuppressLint("NewApi")
public class ShopcartFragment extends Fragment implements View.OnClickListener {

	// 结算按钮
	private TextView mAccountBtn;

	// 总金额
	private TextView mAllMoneyView;

	// 运费
	private TextView mShipFeeView;

	// 编辑按钮
	private TextView mEditBtn;

	// 全选按钮
	private CheckBox mSelectAllCheck;

	// 购物车列表
	private ListView mGoodsListView;

	// 购物车列表适配器
	private ShopcartGoodsListAdapter mShopcartGoodsListAdapter;

	/**
	 * Set in onCreateView and used as the context for every singleton lookup; it is null before
	 * that point.
	 */
	private Activity mActivity;

	/**
	 * Flipped on each press of the edit button; true means the adapter is editable and the button
	 * reads "done".
	 */
	private boolean isEditing = false;

	// 去首页按钮
	private TextView mGoToShopBtn;

	// 无商品时的提示布局
	private LinearLayout mNoShopcartTipDiv;
	// 主页面与其他fragment的回调接口
	private MainActivityCallback mMainActivityCallback;

	// 菊花
	private AnimationDrawable anim;

	private ImageView mLoadImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is built in initVariable before initView because setAdapter needs it, and
		// the listeners are attached only after the views exist.
		View rootView = inflater.inflate(R.layout.fragment_shopcart, container, false);
		this.mActivity = getActivity();
		initVariable();
		initView(rootView);
		initListener();
		initData();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Casting here fails as soon as the fragment is attached to the wrong host, so
			// goToShop can call the callback later without checks.
			mMainActivityCallback = (MainActivityCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
		}
	}

	private void initVariable() {
		mShopcartGoodsListAdapter = new ShopcartGoodsListAdapter(this);
	}

	private void initView(View rootView) {
		// 菊花
		mLoadImg = (ImageView) rootView.findViewById(R.id.m_load_anim);
		// The cast throws unless the image's drawable is an AnimationDrawable.
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		// 获取list，并设置adapter
		mGoodsListView = (ListView) rootView.findViewById(R.id.shopcart_goods_list);
		mGoodsListView.setAdapter(mShopcartGoodsListAdapter);

		// 总金额
		mAllMoneyView = (TextView) rootView.findViewById(R.id.shopcart_all_money);

		mEditBtn = (TextView) rootView.findViewById(R.id.shopcart_edit);

		mSelectAllCheck = (CheckBox) rootView.findViewById(R.id.shopcart_select_all);
		mAccountBtn = (TextView) rootView.findViewById(R.id.shopcart_account_btn);

		mShipFeeView = (TextView) rootView.findViewById(R.id.ship_fee_tip);

		mGoToShopBtn = (TextView) rootView.findViewById(R.id.no_shopcart_add_btn);

		mNoShopcartTipDiv = (LinearLayout) rootView.findViewById(R.id.no_shopcart_tip_div);

	}

	/** 显示等待图标 */
	public void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		// Calling stop before start makes the animation restart from its first frame even if it
		// was already running.
		anim.stop();
		anim.start();
	}

	/** 隐藏等待图标 */
	public void hideWaitImg() {
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}

	private void initListener() {
		mEditBtn.setOnClickListener(this);
		mSelectAllCheck.setOnClickListener(this);
		mAccountBtn.setOnClickListener(this);
		mGoToShopBtn.setOnClickListener(this);

		mGoodsListView.setLongClickable(true);
		mGoodsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag is the adapter's view holder, which carries the cart item shown
				// in that row.
				ShopcartGoodsListAdapter.ShopCartGoodsViewHolder shopCartGoodsViewHolder = (ShopcartGoodsListAdapter.ShopCartGoodsViewHolder) view.getTag();
				final ShopCartItem shopCartItem = shopCartGoodsViewHolder.mShopCartItem;
				final int productId = shopCartItem.product_id;

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("删除商品：" + shopCartItem.product_name + "？");

				// Here the button labelled "confirm" is the negative button and performs the
				// removal; the "cancel" label is on the positive button.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						ShopCartLogic.getInstant(mActivity).removeOneItem(productId,
								new StatusCallback() {

									@Override
									public void getStatus(int status) {
										if (status == ShopCartLogic.SHOPCART_SUCCEED) {
											updateShopCart();
											GadgetUtil.showShortToastCenter(mActivity, "删除成功");
										} else if (status == ShopCartLogic.SHOPCART_NONE) {
											GadgetUtil.showShortToastCenter(mActivity, "请选择商品");
										} else {
											// On failure the cart is still refetched, so the list
											// matches what the server holds.
											updateShopCart();
											GadgetUtil.showShortToastCenter(mActivity, "删除失败");
										}
									}
								});
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();

				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	private void initData() {

	}

	@Override
	public void onResume() {
		// The listeners are registered again on every resume because onPause clears them.
		super.onResume();
		// 刷新购物车列表
		updateShopCart();
		// 重置事件监听器
		resetListeners();

	}

	@Override
	public void onPause() {
		// Set again on resume; until then the cart does not hold this fragment's views.
		ShopCartLogic.getInstant(mActivity).setOnShopCartUpdate(null);
		ShopCartLogic.getInstant(mActivity).setOnItemSelectListener(null);
		ShopCartLogic.getInstant(mActivity).setOnNumberChanged(null);
		ShopCartLogic.getInstant(mActivity).setOnRemoveProductListener(null);
		super.onPause();
	}

	/** 再次设置的事件监听器 */
	private void resetListeners() {

		// 设置购物车数据改变监听器
		ShopCartLogic.getInstant(mActivity).setOnShopCartUpdate(new ShopCartLogic.OnShopCartUpdateListener() {

			@Override
			public void getTotalProductNumber(int allProductNumber) {

				double finalShipfee;
				double totalMoney;
				// An empty cart shows the "no goods" tip; otherwise the tip is hidden. The total,
				// fee and count updates below are repeated in each of the four listeners.
				if (ShopCartLogic.getInstant(mActivity).getCount() == 0) {

					showNoItemTip();
				} else {
					hideNoItemTip();
				}

				// 设置总金额
				totalMoney = ShopCartLogic.getInstant(mActivity).getToAccountAllMoney();
				// The double is appended as is, so 12.5 is shown as "￥12.5" and 10 as "￥10.0".
				mAllMoneyView.setText("￥" + totalMoney);

				finalShipfee = ShopCartLogic.getInstant(mActivity).getShipFee();
				// The checkout label is the count_all string followed by the number of selected
				// products in brackets, for example "...(3)".
				mShipFeeView.setText("（运费" + finalShipfee + "）");

				// 结算按钮
				mAccountBtn.setText(mActivity.getResources().getString(R.string.count_all) + "("
						+ ShopCartLogic.getInstant(mActivity).getAllSelectedProductNumber() + ")");
			}
		});
		// 设置选择条目改变的监听器
		ShopCartLogic.getInstant(mActivity).setOnItemSelectListener(new ShopCartLogic.ShopCartItemCheckListener() {

			// This does the same refresh as the cart-update listener but leaves the empty-cart tip
			// alone.
			@Override
			public void check(int product_id, boolean check) {

				// 设置总金额
				double totalMoney = ShopCartLogic.getInstant(mActivity).getToAccountAllMoney();
				mAllMoneyView.setText("￥" + totalMoney);

				double finalShipfee = ShopCartLogic.getInstant(mActivity).getShipFee();
				mShipFeeView.setText("（运费" + finalShipfee + "）");

				// 结算按钮
				mAccountBtn.setText(mActivity.getResources().getString(R.string.count_all) + "("
						+ ShopCartLogic.getInstant(mActivity).getAllSelectedProductNumber() + ")");
			}
		});

		// 设置商品数量改变的监听器
		ShopCartLogic.getInstant(mActivity).setOnNumberChanged(new ShopCartLogic.NumberChangedListener() {

			@Override
			public void changeNum(int product_id, int number) {

				// 设置总金额
				double totalMoney = ShopCartLogic.getInstant(mActivity).getToAccountAllMoney();
				mAllMoneyView.setText("￥" + totalMoney);

				double finalShipfee = ShopCartLogic.getInstant(mActivity).getShipFee();
				mShipFeeView.setText("（运费" + finalShipfee + "）");

				// 结算按钮

				mAccountBtn.setText(mActivity.getResources().getString(R.string.count_all) + "("
						+ ShopCartLogic.getInstant(mActivity).getAllSelectedProductNumber() + ")");
			}
		});

		// 设置删除某项后的监听器
		ShopCartLogic.getInstant(mActivity).setOnRemoveProductListener(new ShopCartLogic.OnRemoveProductListener() {

			@Override
			public void postRemoved() {
				double finalShipfee;
				double totalMoney;
				// 判断是否删除了某项后变成了空
				if (ShopCartLogic.getInstant(mActivity).getCount() == 0) {

					showNoItemTip();
				} else {
					hideNoItemTip();
				}

				// 设置总金额
				totalMoney = ShopCartLogic.getInstant(mActivity).getToAccountAllMoney();
				mAllMoneyView.setText("￥" + totalMoney);

				finalShipfee = ShopCartLogic.getInstant(mActivity).getShipFee();
				mShipFeeView.setText("（运费" + finalShipfee + "）");

				// 结算按钮
				mAccountBtn.setText(mActivity.getResources().getString(R.string.count_all) + "("
						+ ShopCartLogic.getInstant(mActivity).getAllSelectedProductNumber() + ")");
			}
		});
	}

	private void updateShopCart() {
		// When no user is logged in, nothing is fetched and the list keeps whatever it showed
		// before.
		if (MUserManager.getInstant(mActivity).isLogin()) {
			String userId = MUserManager.getInstant(mActivity).getUserId();
			ShopCartLogic.getInstant(mActivity).updateShopcart(userId, new StatusCallback() {

				@Override
				public void getStatus(int status) {
					if (status == ShopCartLogic.SHOPCART_SUCCEED)
						// 刷新列表
						refreshGoodsList();
					else {
						GadgetUtil.showShortToastCenter(mActivity, "初始化购物车失败");
					}
				}
			});
		}
	}

	public void refreshGoodsList() {
		mShopcartGoodsListAdapter.refreshView();
	}

	private void setListEditable(boolean isEditing) {
		mShopcartGoodsListAdapter.setEditable(isEditing);
	}

	/** 选中全部选择框 */
	private void changeSelectAll(boolean isCheck) {
		ShopCartLogic.getInstant(mActivity).selectAll(isCheck);
		refreshGoodsList();
	}

	/** 编辑按钮按下 */
	private void pressEdit() {
		isEditing = !isEditing;
		if (isEditing) {
			mEditBtn.setText(mActivity.getResources().getString(R.string.done));
		} else {
			// The button text and the count are reset once this call returns, whatever status the
			// callback later reports.
			ShopCartLogic.getInstant(mActivity).updateLocalToServer(new StatusCallback() {

				@Override
				public void getStatus(int status) {
					if (status == ShopCartLogic.SHOPCART_SUCCEED) {
						GadgetUtil.showShortToastCenter(mActivity, "编辑成功");
					} else {
						GadgetUtil.showShortToastCenter(mActivity, "编辑失败");
						// 恢复为服务器上的商品数量
						ShopCartLogic.getInstant(mActivity).backToServerProductNumber();
						refreshGoodsList();
					}
				}
			});

			mEditBtn.setText(mActivity.getResources().getString(R.string.edit));
			mAccountBtn.setText(mActivity.getResources().getString(R.string.count_all) + "("
					+ ShopCartLogic.getInstant(mActivity).getAllSelectedProductNumber() + ")");
		}

		// The adapter gets the new mode in both branches, after the button text has changed.
		setListEditable(isEditing);
	}

	/** 结算按钮按下 */
	private void pressAccount() {
		// 结算
		settleAccounts();
	}

	/**
	 * 结算
	 */
	private void settleAccounts() {
		// With nothing selected, the user only sees a prompt and no stock check runs.
		if (ShopCartLogic.getInstant(mActivity).getToAccountProduct().size() == 0) {
			GadgetUtil.showShortToastCenter(mActivity, "请选择需要结算的商品");
		} else {
			List<OrderProduct> orderProductList;
			orderProductList = ShopCartLogic.getInstant(mActivity).getToAccountProduct();
			// 检查库存
			showWaitImg();
			String userId = MUserManager.getInstant(getActivity()).getUserId();
			CheckNum check = new CheckNum(userId, getActivity(), orderProductList);
			check.setCallback(new MSimpleCallback<Boolean>() {

				@Override
				public void setData(Boolean isNoError) {
					hideWaitImg();
					// On false the spinner is hidden and the user stays on the cart; nothing more
					// is done here.
					if (isNoError) {
						gotoSendOrder();
					}

				}
			});
			// The spinner shown above stays visible until the check's callback runs.
			GadgetUtil.executeTask(check);
		}
	}

	private void gotoSendOrder() {
		// The selection is read again at this point rather than reusing the list that was
		// stock-checked.
		OrderManager.getInstant(mActivity).setProductList(ShopCartLogic.getInstant(mActivity).getToAccountProduct());
		// The total is the same figure the cart displays next to the currency sign.
		double totalPrice = ShopCartLogic.getInstant(mActivity).getToAccountAllMoney();
		// The shipping price comes from the global settings for the goods subtotal, as the cart
		// shows it and as the order's re-check reckons it.
		double shipPrice = GlobalSettingManager.getInstant(mActivity).getFinalSendFee(
				ShopCartLogic.getInstant(mActivity).getToAccountMoney());
		OrderManager.getInstant(mActivity).setShipPrice(shipPrice);
		OrderManager.getInstant(mActivity).setTotalPrice(totalPrice);
		Intent intentSendOrder = new Intent(mActivity, SendOrderActivity.class);
		mActivity.startActivity(intentSendOrder);
	}

	/**
	 * 去首页
	 */
	private void goToShop() {
		// Hands this fragment's arguments, with false, to the host so it switches to the home
		// fragment.
		mMainActivityCallback.viewHomeFragment(getArguments(), false);
	}

	/** 显示购物车无商品提示 */
	private void showNoItemTip() {
		mNoShopcartTipDiv.setVisibility(View.VISIBLE);
	}

	/** 隐藏购物车无商品提示 */
	private void hideNoItemTip() {
		mNoShopcartTipDiv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// Dispatches the four controls registered in initListener; any other view id is ignored.
		switch (v.getId()) {
		case R.id.shopcart_edit:
			// 编辑按钮
			pressEdit();
			break;
		case R.id.shopcart_select_all:
			// 全选
			changeSelectAll(mSelectAllCheck.isChecked());
			break;
		case R.id.shopcart_account_btn:
			// 结算按钮
			pressAccount();
			break;
		case R.id.no_shopcart_add_btn:
			// 购物车为空时的提示底部区域的标签
			goToShop();
			break;

		default:
			break;
		}
	}
}
