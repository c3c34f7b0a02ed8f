/*
 * Shows the second-level category list, with a marker on the selected item. As with the top-level
 * list, the selection lives in each Category's isSelected flag. preSelectedIndex lets selectItem
 * clear the previously chosen flag before setting a new one. setItems swaps the list and forgets
 * that index, and getView only reads the flags.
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
import cn.ralmenex.entity.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CategoryTwoListAdapter
 * @Description 二级分类列表类
 */
public class CategoryTwoListAdapter extends BaseAdapter {

	private List<Category> mDataList = new ArrayList<Category>();

	private LayoutInflater mInflater;
	/**
	 * -1 means nothing has been selected through selectItem since the list was set.
	 */
	private int preSelectedIndex = -1;

	public CategoryTwoListAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CategoryTwoListAdapter(Context context, List<Category> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDataList = list;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unmarks the previous item and then marks the new one, so only one item stays flagged.
	 * Choosing the same position twice simply sets its flag back to true. An out-of-range position
	 * throws IndexOutOfBoundsException.
	 */
	public void selectItem(int position) {
		if (preSelectedIndex != -1) {
			mDataList.get(preSelectedIndex).isSelected = false;
		}
		preSelectedIndex = position;
		mDataList.get(position).isSelected = true;
		notifyDataSetChanged();
	}

	public void setItems(List<Category> dataList) {
		mDataList = dataList;
		// The reset stops a stale index from clearing a flag on an item of the new list.
		preSelectedIndex = -1;
		notifyDataSetChanged();
	}

	// convertView为inflate好的item View，不为空时说明该view可以重复利用
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeTwoViewHolder typeViewHolder;
		if (convertView == null) {
			typeViewHolder = new TypeTwoViewHolder();
			// Inflated without a parent, hence the InflateParams suppression.
			convertView = mInflater.inflate(R.layout.item_category_1, null);

			typeViewHolder.mCategNameView = (TextView) convertView
					.findViewById(R.id.type_name);
			typeViewHolder.mSelectedMarkerImg = (ImageView) convertView
					.findViewById(R.id.type_selected_marker);

			convertView.setTag(typeViewHolder);
		} else {
			typeViewHolder = (TypeTwoViewHolder) convertView.getTag();
		}

		Category categ = mDataList.get(position);
		typeViewHolder.mCateg = categ;
		typeViewHolder.mCategNameView.setText(categ.type_name);
		// Visibility is set in both branches, because recycled rows carry the previous item's
		// state.
		if (categ.isSelected) {
			typeViewHolder.mSelectedMarkerImg.setVisibility(View.VISIBLE);
		} else {
			typeViewHolder.mSelectedMarkerImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * @ClassName TypeTwoViewHolder
	 * @Description 缓存类
	 */
	public class TypeTwoViewHolder {
		public TextView mCategNameView;
		public ImageView mSelectedMarkerImg;
		public Category mCateg;
	}
}
