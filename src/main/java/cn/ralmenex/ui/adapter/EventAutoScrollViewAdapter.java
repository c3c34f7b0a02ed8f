/*
 * Feeds a recycling pager with image rows, one per URL string in the list. getView reuses a page
 * view when one is recycled, looks up its ImageView, and has ImageLoader load the full URL built
 * by GadgetUtil. The list is replaced whole through setItems or the constructor.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralmenex.R;
import cn.ralmenex.util.GadgetUtil;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EventAutoScrollViewAdapter extends RecyclingPagerAdapter {

	/**
	 * Empty until a list is given, so the pager shows no pages at first.
	 */
	private List<String> mDataList = new ArrayList<String>();

	private LayoutInflater mInflater;

	public EventAutoScrollViewAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public EventAutoScrollViewAdapter(Context context, List<String> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list by reference; a null list would make getCount throw.
		this.mDataList = list;
	}

	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Replaces the URL list and tells the pager to redraw its pages.
	 */
	public void setItems(List<String> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new pages are inflated; a recycled page keeps its layout and just gets a new
			// image.
			convertView = mInflater.inflate(R.layout.item_viewflow, null);
		}

		String imgUri = mDataList.get(position);

		// Without a holder, the ImageView is looked up again on every bind.
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.view_flow_img);
		//设置图片
		ImageLoader.getInstance().displayImage(
				GadgetUtil.getImageUrl(imgUri), imageView);
		return convertView;
	}

}
