/*
 * Supplies banner pages to a pager, one image page per Event, inflated from item_viewflow and
 * recycled through RecyclingPagerAdapter's getView contract. Tapping a banner opens EventActivity
 * with the tapped Event passed as a Parcelable under "event_obj". setItems replaces the list and
 * redraws.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Event;
import cn.ralmenex.ui.activity.EventActivity;
import cn.ralmenex.util.GadgetUtil;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeAutoScrollViewAdapter extends RecyclingPagerAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept so the click handler can start EventActivity.
	 */
	private Context mContext;

	private List<Event> mDataList = new ArrayList<Event>();

	public HomeAutoScrollViewAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	public void setItems(List<Event> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder eventViewHolder;
		// convertView is a page handed back by the recycling base class; the holder on its tag
		// saves the image lookup.
		if (convertView == null) {
			eventViewHolder = new EventViewHolder();
			convertView = mInflater.inflate(R.layout.item_viewflow, null);

			eventViewHolder.mEventImg = (ImageView) convertView
					.findViewById(R.id.view_flow_img);

			convertView.setTag(eventViewHolder);
		} else {
			eventViewHolder = (EventViewHolder) convertView.getTag();
		}

		// Declared final so the click listener can capture it; the listener is replaced on each
		// bind, so a recycled page opens the event it now shows.
		final Event event = mDataList.get(position);
		eventViewHolder.mEvent = event;

		ImageLoader.getInstance().displayImage(
				GadgetUtil.getImageUrl(event.event_img),
				eventViewHolder.mEventImg);
		eventViewHolder.mEventImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewEventDetail(event);
			}
		});

		return convertView;
	}

	/**
	 * The receiving activity must read the extra under the same "event_obj" key.
	 */
	private void viewEventDetail(Event event) {
		Intent intentEventDetail = new Intent(mContext, EventActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("event_obj", event);
		intentEventDetail.putExtras(bundle);
		mContext.startActivity(intentEventDetail);
	}

	/**
	 * Per-page cache of the image view plus the event bound to it.
	 */
	public class EventViewHolder {
		public Event mEvent;
		public ImageView mEventImg;
	}

}
