/*
 * Shows the third-level category list as plain rows of category names. The list is replaced whole
 * through setItems or the constructor, and getView binds each Category's name into a recycled or
 * newly inflated row. No selection is tracked.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CategoryThreeListAdapter
 * @Description 三级分类列表类
 */
public class CategoryThreeListAdapter extends BaseAdapter {

	/**
	 * Empty until a list is given, so getCount returns 0 at first.
	 */
	private List<Category> mDataList = new ArrayList<Category>();

	private LayoutInflater mInflater;

	public CategoryThreeListAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CategoryThreeListAdapter(Context context, List<Category> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list by reference; a null list would make getCount throw.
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
	 * Replaces the whole list and triggers a redraw.
	 */
	public void setItems(List<Category> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	// convertView为inflate好的item View，不为空时说明该view可以重复利用
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeThreeViewHolder typeViewHolder;
		if (convertView == null) {
			typeViewHolder = new TypeThreeViewHolder();
			// Inflated without a parent, hence the InflateParams suppression.
			convertView = mInflater.inflate(R.layout.item_category_2, null);

			typeViewHolder.mCategNameView = (TextView) convertView
					.findViewById(R.id.type_name);

			convertView.setTag(typeViewHolder);
		} else {
			typeViewHolder = (TypeThreeViewHolder) convertView.getTag();
		}

		Category categ = mDataList.get(position);
		// The holder keeps the bound Category, so code holding the row's view can reach its item
		// through the tag.
		typeViewHolder.mCateg = categ;
		typeViewHolder.mCategNameView.setText(categ.type_name);
		return convertView;
	}

	/**
	 * @ClassName TypeThreeViewHolder
	 * @Description 缓存类
	 */
	public class TypeThreeViewHolder {
		public TextView mCategNameView;
		public Category mCateg;
	}
}
