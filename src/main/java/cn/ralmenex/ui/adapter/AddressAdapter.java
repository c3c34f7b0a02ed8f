/*
 * Shows the user's delivery addresses as list rows, each with receiver name, phone numbers, full
 * address and a marker for the default address. The caller hands over the whole list through
 * setItems, and getView binds one Address per row, reusing recycled rows through an
 * AddressViewHolder kept in the view's tag. The default marker is worked out on every bind by
 * comparing the row's address_id with the default id from MUserManager. A change of default
 * therefore shows only after the list redraws, for example after setItems.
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
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.logic.MUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName AddressAdapter
 * @Description 用户的收货地址列表
 */
public class AddressAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setItems is called. setItems replaces the
	 * reference rather than adding to this list.
	 */
	private List<Address> mDataList = new ArrayList<Address>();

	private LayoutInflater mInflater;
	private Context mContext;

	public AddressAdapter(Context context) {
		this.mContext = context;
		// The inflater is fetched once here and reused for every new row in getView.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the position as an Integer, not the Address, so callers must look the item up in
	 * their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show at the next
	 * redraw. A null list makes getCount throw.
	 */
	public void setItems(List<Address> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	// convertView为inflate好的item View，不为空时说明该view可以重复利用
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder addressViewHolder;
		if (convertView == null) {
			addressViewHolder = new AddressViewHolder();
			// Inflated without a parent, hence the InflateParams suppression. Only the first bind
			// of a row reaches this branch.
			convertView = mInflater.inflate(R.layout.item_address, null);

			addressViewHolder.mReceiverUserNameView = (TextView) convertView
					.findViewById(R.id.item_address_reciever_name);
			addressViewHolder.mReceiverPhoneView = (TextView) convertView
					.findViewById(R.id.item_address_reciever_phone);
			addressViewHolder.mDetailAddressView = (TextView) convertView
					.findViewById(R.id.item_address_detail);
			addressViewHolder.mSetDefaultImg = (ImageView) convertView
					.findViewById(R.id.is_default_address_img);
			addressViewHolder.mDefaultLabel = (TextView) convertView
					.findViewById(R.id.set_default_label);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(addressViewHolder);

		} else {
			addressViewHolder = (AddressViewHolder) convertView.getTag();
		}

		Address address = mDataList.get(position);
		addressViewHolder.mAddress = address;

		addressViewHolder.mReceiverUserNameView.setText(address.receiver_name);
		// Both numbers are joined with a comma, and Java prints a null field as the text "null".
		addressViewHolder.mReceiverPhoneView.setText(address.receiver_telephone
				+ ",  " + address.receiver_fixed_phone);
		addressViewHolder.mDetailAddressView.setText(address.receiver_area
				+ " " + address.receiver_address);
		// 更新默认地址的标志
		String defaultAddressId = MUserManager.getInstant(mContext)
				.getMyDefaultAddressId();
		// equals is called on the row's address_id, so that id must not be null. A null default id
		// just hides the marker, because equals(null) is false.
		if (address.address_id.equals(defaultAddressId)) {
			addressViewHolder.mSetDefaultImg.setVisibility(View.VISIBLE);
			addressViewHolder.mDefaultLabel.setVisibility(View.VISIBLE);
		} else {
			// Both views are hidden here because a recycled row may still show the marker left
			// from a previous default row.
			addressViewHolder.mSetDefaultImg.setVisibility(View.GONE);
			addressViewHolder.mDefaultLabel.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * @ClassName AddressViewHolder
	 * @Description 缓存类
	 */
	public class AddressViewHolder {
		// 收货人姓名
		public TextView mReceiverUserNameView;
		// 收货人电话
		public TextView mReceiverPhoneView;
		// 收货人的详细地址
		public TextView mDetailAddressView;
		// 是否为默认地址
		public ImageView mSetDefaultImg;
		// 默认地址的label
		public TextView mDefaultLabel;
		// 当前address对象
		public Address mAddress;
	}
}
