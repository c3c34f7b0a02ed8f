/*
 * Binds group-buy offers into rows from item_groupon_list, showing the image, the name, the group
 * price, the market price and the range text. setItems replaces the whole list and redraws. There
 * is no append here, so each update must pass the full list. getView reuses rows through a holder
 * kept in the view tag.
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
import cn.ralmenex.entity.model.Groupon;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GrouponListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Empty until setItems, so no rows show; setItems keeps the caller's list object, not a copy.
	 */
	private List<Groupon> mDataList = new ArrayList<Groupon>();

	public GrouponListAdapter(Context context) {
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

	public void setItems(List<Groupon> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GrouponViewHolder grouponViewHolder;
		// Inflation and view lookups happen only for new rows; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			grouponViewHolder = new GrouponViewHolder();
			convertView = mInflater.inflate(R.layout.item_groupon_list, null);

			grouponViewHolder.mGroupImg = (ImageView) convertView
					.findViewById(R.id.groupon_image);
			grouponViewHolder.mGroupNameView = (TextView) convertView
					.findViewById(R.id.groupon_name);
			grouponViewHolder.mGroupPriceView = (TextView) convertView
					.findViewById(R.id.groupon_price);
			grouponViewHolder.mMarketPriceView = (TextView) convertView
					.findViewById(R.id.groupon_market_price);
			grouponViewHolder.mRangeView = (TextView) convertView
					.findViewById(R.id.groupon_range);

			convertView.setTag(grouponViewHolder);
		} else {
			grouponViewHolder = (GrouponViewHolder) convertView.getTag();
		}

		Groupon groupon = mDataList.get(position);
		grouponViewHolder.mGroupon = groupon;

		// Uses the single product_img field directly, whereas the product adapters pick a default
		// from a list of images through ProductManager.
		ImageLoader.getInstance().displayImage(
				GadgetUtil.getImageUrl(groupon.product_img),
				grouponViewHolder.mGroupImg);
		grouponViewHolder.mGroupNameView.setText(groupon.product_name);
		grouponViewHolder.mGroupPriceView.setText("￥" + groupon.groupon_price);
		grouponViewHolder.mMarketPriceView.setText("￥" + groupon.market_price);
		// groupon_range is shown as-is, with no prefix or formatting.
		grouponViewHolder.mRangeView.setText(groupon.groupon_range);
		return convertView;
	}

	/**
	 * Per-row cache of views plus the group-buy offer currently bound to the row.
	 */
	public class GrouponViewHolder {
		public Groupon mGroupon;
		public ImageView mGroupImg;
		public TextView mGroupNameView;
		public TextView mGroupPriceView;
		public TextView mMarketPriceView;
		public TextView mRangeView;
	}
}
