/*
 * Feeds event products into list rows built from item_goods_list, binding an image, the name and
 * two prices, and lets each row's buy button add one unit of that product to the server-side
 * shopping cart. Data comes in through setItems, which replaces the list, or addItemsToBottom,
 * which appends to it; both trigger a redraw. getView reuses rows through a holder kept in the
 * view tag. The add-to-cart path checks login through MUserManager, calls ShopCartLogic, and
 * reports the returned status as a centered toast.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.EventProduct;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EventProductListAdapter extends BaseAdapter {


	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Starts empty, so getCount is 0 before any setItems call; setItems keeps the caller's list
	 * object itself, so later appends go into that same list.
	 */
	private List<EventProduct> mDataList = new ArrayList<EventProduct>();

	public EventProductListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the boxed position, not the EventProduct, so item and id are both just the index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<EventProduct> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * addAll runs in place on the stored list, so any list passed to setItems must be mutable
	 * before this is used for paging.
	 */
	public void addItemsToBottom(List<EventProduct> dataList) {
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventProductViewHolder holder;
		// A new row is inflated once and its child views are cached in a holder on the tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new EventProductViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_list, null);

			holder.mProductImg = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.mProductNameView = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.mTaoyxPriceView = (TextView) convertView
					.findViewById(R.id.taoxy_price);
			holder.mMarketPriceView = (TextView) convertView
					.findViewById(R.id.market_price);
			holder.mBuyBtn = (TextView) convertView.findViewById(R.id.buy_btn);

			convertView.setTag(holder);
		} else {
			holder = (EventProductViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call because a recycled row still shows the previous
		// item's data.
		EventProduct product = mDataList.get(position);
		holder.mProduct = product;
		
		//给listItem添加数据
		String productImgUrl = ProductManager.getDefaultProductImg(product.product_imgs);
		ImageLoader.getInstance().displayImage(GadgetUtil.getImageUrl(productImgUrl),
				holder.mProductImg);
		holder.mProductNameView.setText(product.product_name);
		holder.mTaoyxPriceView.setText("￥"+product.taoyx_price);
		holder.mMarketPriceView.setText("￥"+product.market_price);
		
		// The listener is replaced on each bind and captures this position's id, so a recycled
		// row's button adds the product it now shows.
		final int productId = product.product_id;
		holder.mBuyBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//将商品加入購物車
				addOneToShopcart(productId);
			}
			
		});
		return convertView;
	}
	
	/**
	 * Always adds quantity 1; when no user is logged in it returns without a request or any
	 * message.
	 */
	private void addOneToShopcart(int productId) {
		if(MUserManager.getInstant(mContext).isLogin()) {
			String userId = MUserManager.getInstant(mContext).getUserId();
			 ShopCartLogic.getInstant(mContext).addShopcartOnServer(
					 productId, 1, userId, new StatusCallback() {
						
						@Override
						public void getStatus(int status) {
							 // Only SHOPCART_SUCCEED counts as success; every other status shows
							 // the failure toast.
							 if (status == ShopCartLogic.SHOPCART_SUCCEED) {
								 GadgetUtil.showShortToastCenter(mContext, "成功加入购物车");
							 } else {
								 GadgetUtil.showShortToastCenter(mContext, "加入购物车失败");
							 }
						}
					});
		}
	}
	


	/**
	 * Per-row cache of child views plus the product currently bound to that row.
	 */
	public class EventProductViewHolder {
		public EventProduct mProduct;
		public ImageView mProductImg;
		public TextView mProductNameView;
		public TextView mTaoyxPriceView;
		public TextView mMarketPriceView;
		public TextView mBuyBtn;
	}

}
