/*
 * Shows each shopping-cart entry as a list row, reading the count, the entry at each position and
 * its product from the ShopCartLogic singleton on every call, so rows follow its current state
 * whenever the list redraws. Rows are inflated once and reused through a ShopCartGoodsViewHolder
 * kept in the view tag, while getView binds the data and sets new click listeners each time. In
 * edit mode a number picker appears: minus changes the count at once, but plus first asks
 * ProductManager for the user's purchase limit and adds only when the callback allows it. The
 * isCheckOver flag, shared by all rows, lets only one such check run at a time.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.entity.model.ShopCartItem;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.activity.ProductDetailActivity;
import cn.ralmenex.ui.fragment.ShopcartFragment;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopcartGoodsListAdapter extends BaseAdapter {
	ShopcartFragment mParent;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mEditable = false;
	/**
	 * True when no purchase-limit check is pending; the plus handler clears it before the request
	 * and the callback sets it again, so plus taps on any row are ignored while a check runs.
	 */
	boolean isCheckOver = true;

	public ShopcartGoodsListAdapter(ShopcartFragment parent) {
		mParent = parent;
		mContext = parent.getActivity();
		mInflater = (LayoutInflater) parent.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ShopCartLogic.getInstant(mContext).getShopcartCount();
	}

	/**
	 * Returns the position itself, not the cart entry; rows look up their entry through
	 * ShopCartLogic.itemAt instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refreshView() {
		notifyDataSetChanged();
	}

	/**
	 * Redraws so each row's number picker shows or hides; row taps read mEditable when clicked, so
	 * they follow the new mode at once.
	 */
	public void setEditable(boolean canEdit){
		mEditable = canEdit;
		notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopCartGoodsViewHolder goodsViewHolder;
		// Only a new row looks up its child views; a recycled row takes them from its tag, which
		// is why the holder is stored with setTag before the view is returned.
		if (convertView == null) {
			goodsViewHolder = new ShopCartGoodsViewHolder();
			convertView = mInflater.inflate(R.layout.item_shopcart, null);
			goodsViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.shopcart_checkbox);
			goodsViewHolder.mImgView = (ImageView) convertView.findViewById(R.id.goods_image);
			goodsViewHolder.mGoodNameView = (TextView) convertView.findViewById(R.id.goods_name);
			goodsViewHolder.mGoodPriceView = (TextView) convertView.findViewById(R.id.taoxy_price);
			goodsViewHolder.mGoodOldPriceView = (TextView) convertView.findViewById(R.id.market_price);
			goodsViewHolder.mGoodCountView = (TextView) convertView.findViewById(R.id.goods_count);
			goodsViewHolder.mNumberPickerContentView = (TextView) convertView.findViewById(R.id.num_picker_content);
			goodsViewHolder.mNumberPickerLessBtn = (TextView) convertView.findViewById(R.id.num_picker_less);
			goodsViewHolder.mNumberPickerMoreBtn = (TextView) convertView.findViewById(R.id.num_picker_more);
			goodsViewHolder.mNumberPicker = (LinearLayout) convertView.findViewById(R.id.good_number_picker);
			
			convertView.setTag(goodsViewHolder);
		} else {
			goodsViewHolder = (ShopCartGoodsViewHolder) convertView.getTag();
		}

		// Visibility is set on every bind because a recycled row may still carry the state of the
		// other mode.
		if(mEditable){
			goodsViewHolder.mNumberPicker.setVisibility(View.VISIBLE);
		}
		else{
			goodsViewHolder.mNumberPicker.setVisibility(View.GONE);
		}
		
		final ShopCartItem shopCartItem = ShopCartLogic.getInstant(mContext).itemAt(position);
		goodsViewHolder.mShopCartItem = shopCartItem;
		// The id is captured for the listeners below, and since they are replaced on each bind, a
		// recycled row's buttons always act on the product it shows now.
		final int productId = shopCartItem.product_id;
		final Product product = ShopCartLogic.getInstant(mContext).getProductDetail(productId);
		final String productName = product.product_name;
		
		String defaultImageUrl = ProductManager.getDefaultProductImg(product.product_imgs);
		ImageLoader.getInstance().displayImage(GadgetUtil.getImageUrl(defaultImageUrl), goodsViewHolder.mImgView);
		goodsViewHolder.mGoodNameView.setText(product.product_name);
		goodsViewHolder.mGoodPriceView.setText("￥" + product.taoyx_price);
		goodsViewHolder.mGoodOldPriceView.setText("￥" + product.market_price);
		goodsViewHolder.mGoodCountView.setText(shopCartItem.product_num + "件");
		// An OnClickListener is used rather than a checked-change listener, so this setChecked
		// call while binding does not call selectProduct.
		goodsViewHolder.mCheckBox.setChecked(shopCartItem.isSelected);

		goodsViewHolder.mNumberPickerContentView.setText(shopCartItem.product_num+ "");

		goodsViewHolder.mCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so isChecked is the new state.
				boolean isChecked = ((CheckBox) v).isChecked();
				ShopCartLogic.getInstant(mContext).selectProduct(productId, isChecked);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mEditable){
					viewProductDetail(productId);
				}
			}
		});
		// Captured so the minus button can update this row's count directly, without a full
		// refresh.
		final TextView numberPickerContentView = goodsViewHolder.mNumberPickerContentView;
		final TextView numberCountView = goodsViewHolder.mGoodCountView;
		goodsViewHolder.mNumberPickerLessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No lower bound is applied here; the row shows whatever count minusOneItem
				// returns.
				int num = ShopCartLogic.getInstant(mContext).minusOneItem(productId);
				numberPickerContentView.setText(num + "");
				numberCountView.setText(num + "件");
			}
		});
		goodsViewHolder.mNumberPickerMoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCheckOver){
					isCheckOver = false;
					mParent.showWaitImg();
					// tryNum, the value tryAddOneItem returns, is sent with the user id as the
					// quantity to check; the cart itself changes only through addOneItem in the
					// callback.
					final int tryNum = ShopCartLogic.getInstant(mContext).tryAddOneItem(productId);
					String userId = MUserManager.getInstant(mContext).getUserId();
					ProductManager.getInstant(mContext).getUserLimitation(userId,productId, tryNum, new MSimpleCallback<Integer>() {
						
						@Override
						public void setData(Integer result) {
							// The flag and wait image are reset before the result is read, so a
							// null result also ends the check, leaving the cart unchanged and
							// showing no message.
							isCheckOver = true;
							mParent.hideWaitImg();
							if(result != null){
								if(result >= 0){
									// The row may show another product by now, so the rows are bound
									// again rather than written directly.
									ShopCartLogic.getInstant(mContext).addOneItem(productId);
									notifyDataSetChanged();
								}
								else{
									// A negative result is read as how far tryNum exceeds the
									// limit: with tryNum 5 and result -2 the toast shows a limit
									// of 3.
									int realnum = tryNum + result;
									GadgetUtil.showShortToastCenter(mContext, "【超出限购数量】\n" + "商品：" + productName +" 限购" + realnum + "件");
								}
							}
						}
					});
				}
			}
		});
		return convertView;
	}

	/**
	 * mContext is the fragment's activity, so the detail screen is started from an activity
	 * context.
	 */
	private void viewProductDetail(int productId) {
		Intent intentProductDetail = new Intent(mContext, ProductDetailActivity.class);
		intentProductDetail.putExtra("product_id", productId);
		mContext.startActivity(intentProductDetail);
	}

	/**
	 * Keeps one row's child views so getView looks them up only when the row is inflated;
	 * mShopCartItem is set to the shown entry on each bind.
	 */
	public class ShopCartGoodsViewHolder {
		public ShopCartItem mShopCartItem;
		public ImageView mImgView;
		public TextView mGoodNameView;
		public TextView mGoodPriceView;
		public TextView mGoodOldPriceView;
		public TextView mGoodCountView;
		public TextView mNumberPickerContentView;
		public TextView mNumberPickerLessBtn;
		public TextView mNumberPickerMoreBtn;
		public CheckBox mCheckBox;
		public LinearLayout mNumberPicker;
	}
}
