/*
 * Supplies image pages for a product detail pager, where each entry of mDataList is one image
 * path. RecyclingPagerAdapter hands an earlier page view back to getView as convertView for reuse.
 * Each page shows the URL that GadgetUtil builds from its path.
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

public class ProductDetailAutoScrollViewAdapter extends RecyclingPagerAdapter {

	/**
	 * 布局管理者
	 */
	private LayoutInflater mInflater;

	/**
	 * 所要显示的数据列表
	 */
	private List<String> mDataList = new ArrayList<String>();

	/**
	 * 构造器
	 * @param context 上下文对象
	 */
	public ProductDetailAutoScrollViewAdapter(Context context) {
		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	public ProductDetailAutoScrollViewAdapter(Context context, List<String> list) {

		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		
		// Stores the list without notifying, since no view can be observing the adapter while it
		// is still being constructed.
		this.mDataList = list;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}
	
	public void setItems(List<String> dataList){
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A page view is inflated only when no recycled one is given; a reused view keeps its
			// layout and gets a new image.
			convertView = mInflater.inflate(R.layout.item_viewflow, null);
		}
		
		// There is no holder here, so the image view is looked up on every bind.
		ImageView imageView = (ImageView) convertView.findViewById(R.id.view_flow_img);
		
		String imgUrl = mDataList.get(position);
		
		String realUrl = GadgetUtil.getImageUrl(imgUrl);

		ImageLoader.getInstance().displayImage(realUrl, imageView);
		return convertView;
	}
}
