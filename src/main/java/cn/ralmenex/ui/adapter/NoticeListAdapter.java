/*
 * Shows system notices in rows from item_system_msg, with the notice text and its creation time
 * formatted as a date. setItems replaces the list and addItemsToBottom appends a page; both
 * redraw. getView reuses rows through a holder in the view tag.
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
import cn.ralmenex.entity.model.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoticeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Notice> mDataList = new ArrayList<Notice>();

	public NoticeListAdapter(Context context) {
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

	public void setItems(List<Notice> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place into whatever list setItems last stored, so that list must be mutable.
	 */
	public void addItemsToBottom(List<Notice> dataList) {
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder noticeViewHolder;
		// Only new rows are inflated; recycled rows take their holder from the tag.
		if (convertView == null) {
			noticeViewHolder = new NoticeViewHolder();
			convertView = mInflater.inflate(R.layout.item_system_msg, null);

			noticeViewHolder.mNoticeImg = (ImageView) convertView
					.findViewById(R.id.sys_msg_image);
			noticeViewHolder.mNoticeContent = (TextView) convertView
					.findViewById(R.id.sys_msg_content);
			noticeViewHolder.mNoticeTime = (TextView) convertView
					.findViewById(R.id.sys_msg_time);
			convertView.setTag(noticeViewHolder);
		} else {
			noticeViewHolder = (NoticeViewHolder) convertView.getTag();
		}
		Notice notice = mDataList.get(position);
		noticeViewHolder.mNotice = notice;

		noticeViewHolder.mNoticeContent.setText(notice.notice_content);
		// A new formatter is built on each bind. Locale.CHINA fixes the locale for the pattern,
		// while the time zone stays the device default.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Long.valueOf yields a Long, and SimpleDateFormat.format treats a Number as milliseconds
		// since the epoch.
		String timeString = formatter.format(Long.valueOf(notice.create_time));
		noticeViewHolder.mNoticeTime.setText(timeString);
		return convertView;
	}

	/**
	 * Per-row cache of views plus the notice currently bound to the row.
	 */
	public class NoticeViewHolder {
		public Notice mNotice;
		public ImageView mNoticeImg;
		public TextView mNoticeContent;
		public TextView mNoticeTime;
	}

}
