/*
 * Binds a list of Comment objects to rows of comment_list_item. setItems swaps in a whole list and
 * addItemsToBottom appends a page, and each tells the list view to redraw. getView then reuses
 * recycled rows through a CommentViewHolder kept in the row's tag.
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
import cn.ralmenex.entity.model.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the comments of a product. Each row shows the user name, the time and the
 * content.
 */
public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Starts empty, so the list shows no rows before the first setItems.
	 */
	private List<Comment> mDataList = new ArrayList<Comment>();

	public CommentListAdapter(Context context) {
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

	public void setItems(List<Comment> dataList) {
		// The caller's list is kept rather than copied, so later addItemsToBottom calls add to
		// that same list.
		mDataList = dataList;
		notifyDataSetChanged();
	}

	public void addItemsToBottom(List<Comment> dataList) {
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder commentViewHolder;
		// A null convertView means there is no row to reuse. One is inflated and its three
		// TextViews are cached in the tag, so later binds skip findViewById.
		if (convertView == null) {
			commentViewHolder = new CommentViewHolder();
			convertView = mInflater.inflate(R.layout.comment_list_item, null);

			commentViewHolder.mUserNameView = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			commentViewHolder.mTimeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			commentViewHolder.mContentView = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(commentViewHolder);
		} else {
			commentViewHolder = (CommentViewHolder) convertView.getTag();
		}
		Comment comment = mDataList.get(position);
		// Rebound on every call, because a recycled row may last have shown a different comment.
		commentViewHolder.mComment = comment;

		commentViewHolder.mUserNameView.setText(comment.user_name);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// The value becomes a Long that the formatter reads as milliseconds since the epoch, shown
		// in the device's default time zone.
		commentViewHolder.mTimeView.setText(formatter.format(Long.valueOf(comment.create_time)));
		commentViewHolder.mContentView.setText(comment.comment_content);
		return convertView;
	}

	public class CommentViewHolder {
		public Comment mComment;
		public TextView mUserNameView;
		public TextView mTimeView;
		public TextView mContentView;
	}

}
