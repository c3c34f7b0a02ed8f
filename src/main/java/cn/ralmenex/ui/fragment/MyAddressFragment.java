/*
 * Lists the logged-in user's addresses inside MineFragment and works in two modes chosen by
 * IntentConstant.ORDER_VIEW_ADDRESS. In order-picking mode, tapping an address stores it in
 * OrderManager, while the back button finishes without one; both paths end with
 * finishOrderPickAddress. Otherwise tapping opens AddressEditActivity to edit the address, and
 * back returns to MineFragment's main page. The list is reloaded from the server on every resume,
 * with the parent's wait indicator shown during the request.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.logic.AddressManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.ui.activity.AddressEditActivity;
import cn.ralmenex.ui.adapter.AddressAdapter;

import java.util.List;

public class MyAddressFragment extends Fragment implements View.OnClickListener {
	private Activity mActivity;

	private AddressAdapter mAddressAdapter;

	private Bundle mBundle;

	private ImageView mBackBtn;
	private TextView mAddAddressBtn;

	private LinearLayout mNoAddressTipDiv;
	private TextView mTipAddAddressBtn;
	private ListView mAddressListView;

	/**
	 * Set by the parent before the fragment is shown. updateAddress and completeOrderSelectAddress
	 * call it without a null check, so it must be present by onResume.
	 */
	private MineFragmentCallback mMineFragmentCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mine_address, container, false);

		mActivity = getActivity();

		initVariable();

		initView(rootView);

		initListener();

		initData();

		return rootView;
	}

	private void initVariable() {
		mAddressAdapter = new AddressAdapter(mActivity);
		mBundle = getArguments();
	}

	private void initView(View rootView) {
		mBackBtn = (ImageView) rootView.findViewById(R.id.mine_address_back_btn);
		mAddAddressBtn = (TextView) rootView.findViewById(R.id.address_add_btn);

		mNoAddressTipDiv = (LinearLayout) rootView.findViewById(R.id.no_address_tip_div);
		mTipAddAddressBtn = (TextView) rootView.findViewById(R.id.no_address_add_btn);
		mAddressListView = (ListView) rootView.findViewById(R.id.address_list);
		mAddressListView.setAdapter(mAddressAdapter);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mAddAddressBtn.setOnClickListener(this);
		mTipAddAddressBtn.setOnClickListener(this);
		mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter keeps each row's Address on its view holder, stored as the row
				// view's tag, so the item is read from there rather than by position.
				AddressAdapter.AddressViewHolder addressViewHolder = (AddressAdapter.AddressViewHolder) view.getTag();
				Address address = addressViewHolder.mAddress;

				if (IntentConstant.ORDER_VIEW_ADDRESS) {
					completeOrderSelectAddress(address);
				} else {
					editAddress(address);
				}
			}
		});
	}

	private void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();

		MUserManager userManager = MUserManager.getInstant(mActivity);

		// Fetching on every resume means the list is loaded again after returning from
		// AddressEditActivity.
		if (userManager.isLogin()) {
			String userId = MUserManager.getInstant(mActivity).getUserId();
			updateAddress(userId);
		}
	}

	private void updateAddress(String userId) {
		// The wait indicator is hidden in the callback whatever the result; a null result keeps
		// the previous items on screen.
		mMineFragmentCallback.showWait();

		AddressManager.getInstant(mActivity).getAddressListFromServer(userId, new ListCallback<Address>() {
			@Override
			public void setData(List<Address> result) {
				if (result != null) {
					refreshAddressListView(result);
				}

				mMineFragmentCallback.hideWait();
			}
		});
	}

	private void refreshAddressListView(List<Address> addressList) {
		mAddressAdapter.setItems(addressList);

		// An empty list shows the add-address tip; a non-empty one hides it.
		if (addressList.size() == 0) {
			showTipDiv();
		} else {
			hideTipDiv();
		}
	}

	public void setMineFragmentCallback(MineFragmentCallback callback) {
		mMineFragmentCallback = callback;
	}

	private void backToMain() {
		if (mMineFragmentCallback != null) {
			mMineFragmentCallback.backToMainPage();
		}
	}

	private void completeOrderSelectAddress(Address address) {
		// A null address, as sent by the back button, leaves OrderManager's stored address
		// unchanged but still ends the pick.
		if (address != null) {
			OrderManager.getInstant(mActivity).setAddress(address);
		}

		mMineFragmentCallback.finishOrderPickAddress();
	}

	private void addAddress() {
		Intent intentAddress = new Intent(mActivity, AddressEditActivity.class);
		mActivity.startActivity(intentAddress);
	}

	/**
	 * Passes the tapped Address as the "address" extra; addAddress sends no extra, which is the
	 * only difference between the two launches.
	 */
	private void editAddress(Address address) {
		Intent intentAddress = new Intent(mActivity, AddressEditActivity.class);
		intentAddress.putExtra("address", address);

		mActivity.startActivity(intentAddress);
	}

	private void showTipDiv() {
		mNoAddressTipDiv.setVisibility(View.VISIBLE);
	}

	private void hideTipDiv() {
		mNoAddressTipDiv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_address_back_btn:
			// In order-picking mode, back finishes the pick instead of returning to the main page.
			if (IntentConstant.ORDER_VIEW_ADDRESS) {
				completeOrderSelectAddress(null);
			} else {
				backToMain();
			}
			break;
		case R.id.address_add_btn:
			addAddress();
			break;
		case R.id.no_address_add_btn:
			addAddress();
			break;
		}
	}
}
