/*
 * Shows the top-level category list, with an icon chosen by category id and a marker on the
 * selected item. The selection is kept in each Category's isSelected flag. preSelectedIndex
 * remembers which flag to clear, so selectItem keeps at most one item marked when all selection
 * goes through it. setItems replaces the list and forgets the remembered index, while getView only
 * reflects the flags.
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
 * @ClassName CategoryOneListAdapter
 * @Description 一级分类列表类
 */
public class CategoryOneListAdapter extends BaseAdapter {

	private List<Category> mDataList = new ArrayList<Category>();

	private LayoutInflater mInflater;
	/**
	 * -1 means no item has been selected through selectItem on the current list.
	 */
	private int preSelectedIndex = -1;

	public CategoryOneListAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the given list by reference. preSelectedIndex stays -1 even if an item already has
	 * isSelected set.
	 */
	public CategoryOneListAdapter(Context context, List<Category> list) {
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
	 * Clears the flag of the item selected last time, then sets the new one and redraws. For
	 * example, selecting 2 and then 5 leaves item 2 false, item 5 true and preSelectedIndex 5. A
	 * position outside the list throws IndexOutOfBoundsException.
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
		// The index is reset because it pointed into the old list; keeping it would clear the flag
		// on an unrelated item of the new list.
		preSelectedIndex = -1;
		notifyDataSetChanged();
	}

	// convertView为inflate好的item View，不为空时说明该view可以重复利用
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeOneViewHolder typeViewHolder;
		if (convertView == null) {
			typeViewHolder = new TypeOneViewHolder();
			convertView = mInflater.inflate(R.layout.item_category_0, null);

			typeViewHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.type_icon);
			typeViewHolder.mCategNameView = (TextView) convertView
					.findViewById(R.id.type_name);
			typeViewHolder.mSelectedMarkerImg = (ImageView) convertView
					.findViewById(R.id.type_selected_marker);

			convertView.setTag(typeViewHolder);
		} else {
			typeViewHolder = (TypeOneViewHolder) convertView.getTag();
		}

		Category categ = mDataList.get(position);
		typeViewHolder.mCateg = categ;
		typeViewHolder.mCategNameView.setText(categ.type_name);
		// 按分类id选择图标
		if (categ.type_id.equals(Category.APPLE_TYPE_ID)) {
			typeViewHolder.mIcon.setImageResource(R.drawable.ico_fruit);
		} else if (categ.type_id.equals(Category.LUXURY_TYPE_ID)) {
			typeViewHolder.mIcon.setImageResource(R.drawable.ico_gift);
		} else {
			// Clears the icon for other ids, so a recycled row does not keep the fruit or gift
			// icon of its previous category.
			typeViewHolder.mIcon.setImageDrawable(null);
		}

		// The marker is set in both branches, so recycled rows always match the current item's
		// flag.
		if (categ.isSelected) {
			typeViewHolder.mSelectedMarkerImg.setVisibility(View.VISIBLE);
		} else {
			typeViewHolder.mSelectedMarkerImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * @ClassName TypeOneViewHolder
	 * @Description 缓存类
	 */
	public class TypeOneViewHolder {
		public ImageView mIcon;
		public TextView mCategNameView;
		public ImageView mSelectedMarkerImg;
		public Category mCateg;
	}
}
