/*
 * Binds flash-sale products into rows from item_time_limit_goods, showing the image, a discount
 * label, the name, the sale price and the market price. setItems replaces the list and redraws,
 * and getView recycles rows through a holder in the view tag. getTimeList exposes each item's end
 * time, one Long per item in list order, so index i matches row i.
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
import cn.ralmenex.entity.model.FlashSaleProduct;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlashSaleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Empty until setItems, which stores the caller's list without copying it.
	 */
	private List<FlashSaleProduct> mDataList = new ArrayList<FlashSaleProduct>();

	public FlashSaleAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<FlashSaleProduct> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Builds a fresh list on each call; an empty data list yields an empty result.
	 */
	public List<Long> getTimeList(){
		List<Long> listOfTimes=new ArrayList<Long>();
		for(FlashSaleProduct f : mDataList){
			listOfTimes.add(Long.valueOf(f.end_time));
		}
		return listOfTimes;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlashSaleViewHolder holder;
		// Only new rows are inflated and looked up; reused rows fetch their holder back from the
		// tag.
		if (convertView == null) {
			holder = new FlashSaleViewHolder();
			convertView = mInflater.inflate(R.layout.item_time_limit_goods,
					null);

			holder.mDiscountView = (TextView) convertView
					.findViewById(R.id.discount_view);
			holder.mProductImg = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.mTimeCountView = (TextView) convertView
					.findViewById(R.id.goods_time_countdown);
			holder.mProductNameView = (TextView) convertView
					.findViewById(R.id.flash_goods_name);
			holder.mTaoyxPriceView = (TextView) convertView
					.findViewById(R.id.taoxy_price);
			holder.mMarketPriceView = (TextView) convertView
					.findViewById(R.id.market_price);
			convertView.setTag(holder);
		} else {
			holder = (FlashSaleViewHolder) convertView.getTag();
		}

		FlashSaleProduct flashSaleProduct = mDataList.get(position);
		holder.mFlashSaleProduct = flashSaleProduct;
		
		
		String productImgUrl = ProductManager.getDefaultProductImg(flashSaleProduct.product_imgs);
		ImageLoader.getInstance().displayImage(GadgetUtil.getImageUrl(productImgUrl),
				holder.mProductImg);
		
		// The discount is expressed in tenths of the market price (the 折 convention). A sale price
		// of 45 against a market price of 90 gives 45 * 10.0 / 90 = 5.0. Multiplying by 10.0 makes
		// the division floating-point even if both prices are integers.
		double discount = flashSaleProduct.flash_sale_price * 10.0 / flashSaleProduct.market_price;
		// %.1f keeps one decimal, so a sale at 75 out of 100 shows as "7.5折".
		holder.mDiscountView.setText(String.format("%.1f", discount) + "折");
		holder.mProductNameView.setText(flashSaleProduct.product_name);
		holder.mTaoyxPriceView.setText("￥" + flashSaleProduct.flash_sale_price);
		holder.mMarketPriceView.setText("￥" + flashSaleProduct.market_price);
		return convertView;
	}

	/**
	 * Per-row cache of views plus the flash-sale item currently bound to the row.
	 */
	public class FlashSaleViewHolder {
		public FlashSaleProduct mFlashSaleProduct;
		public TextView mDiscountView;
		public ImageView mProductImg;
		public TextView mTimeCountView;
		public TextView mProductNameView;
		public TextView mTaoyxPriceView;
		public TextView mMarketPriceView;
	}
}
