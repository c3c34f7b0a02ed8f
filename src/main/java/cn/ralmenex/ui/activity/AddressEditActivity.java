/*
 * Screen for adding a new delivery address or editing an existing one. If the launching Intent
 * carries an "address" parcelable, that record is edited and the delete button is shown; otherwise
 * an empty Address is filled in and delete is hidden. onCreate loads the area names from
 * AddressManager and, when editing, pre-fills the form. Saving copies the form into mAddress
 * through checkValues, then sends an add or an update to the server. Deleting sends the address
 * id. Every server callback shows a toast and hides the loading animation, and the screen closes
 * only when the call succeeds.
 */
package cn.ralmenex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.entity.model.AddressArea;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.AddressManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.util.GadgetUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends Activity implements View.OnClickListener {

	private TextView mSaveBtn;
	private TextView mDeleteBtn;
	private EditText mReceiverNameView;
	private EditText mReceiverPhoneView;
	private EditText mReceiverTelphoneView;
	private TextView mReceiverRange;
	private EditText mDetailAddressView;
	private CheckBox mSetDefaultCh;

	private ImageView mBackBtn;
	private ImageView mLoadImg;
	private AnimationDrawable anim;

	/**
	 * The single record that checkValues and pickRange write into and that is sent to the server;
	 * when editing, it is replaced by the Intent's parcel.
	 */
	private Address mAddress = new Address();
	private boolean isNewAddress = false;
	private boolean hasSavedToServer = false;
	/**
	 * Area names offered by the picker dialog; the dialog's item index is used directly as an
	 * index into this array.
	 */
	private String[] mAreaList = new String[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_mine_address_edit);

		// Keeps the soft keyboard closed when the screen first opens, even though the form has
		// text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The order matters: initVariable sets isNewAddress, and both initView (delete visibility)
		// and refreshView (pre-filling) read it.
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		Intent intent = getIntent();
		if (intent.hasExtra("address")) {
			isNewAddress = false;
			mAddress = intent.getParcelableExtra("address");
		} else {
			isNewAddress = true;
		}
	}

	private void initView() {
		mLoadImg = (ImageView) this.findViewById(R.id.address_edit_load_anim);
		// The image's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		anim = (AnimationDrawable) mLoadImg.getDrawable();

		mBackBtn = (ImageView) this.findViewById(R.id.mine_address_back_btn);

		mReceiverNameView = (EditText) this
				.findViewById(R.id.address_receiver_name);
		mReceiverPhoneView = (EditText) this
				.findViewById(R.id.address_receiver_phone);
		mReceiverTelphoneView = (EditText) this
				.findViewById(R.id.address_telphone);
		mReceiverRange = (TextView) this
				.findViewById(R.id.address_receiver_range_content);
		mDetailAddressView = (EditText) this.findViewById(R.id.address_detail);
		mSetDefaultCh = (CheckBox) this
				.findViewById(R.id.address_set_default_ch);

		mSaveBtn = (TextView) this.findViewById(R.id.address_save);

		mDeleteBtn = (TextView) this.findViewById(R.id.address_delete);

		if (isNewAddress) {
			mDeleteBtn.setVisibility(View.GONE);
		} else {
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mSetDefaultCh
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		findViewById(R.id.address_receiver_range_content).setOnClickListener(
				this);
	}

	private void initData() {
		// Names are copied in the order AddressManager returns them, so dialog position i maps to
		// result element i.
		List<AddressArea> result = AddressManager.getInstant(this).getArea();
		List<String> areaList = new ArrayList<String>();
		for (AddressArea area : result) {
			areaList.add(area.address_area);
		}
		refreshView(areaList);
	}

	private void refreshView(List<String> areaList) {
		// Because the array is sized exactly to the list, toArray fills this array in place rather
		// than allocating a new one.
		mAreaList = new String[areaList.size()];
		areaList.toArray(mAreaList);

		if (!isNewAddress) {
			mReceiverNameView.setText(mAddress.receiver_name);
			mReceiverPhoneView.setText(mAddress.receiver_telephone);
			mReceiverTelphoneView.setText(mAddress.receiver_fixed_phone);
			mDetailAddressView.setText(mAddress.receiver_address);

			// The checkbox starts checked only when this address's id equals the user's stored
			// default address id.
			if (MUserManager.getInstant(this).getMyDefaultAddressId()
					.equals(mAddress.address_id)) {
				mSetDefaultCh.setChecked(true);
			} else {
				mSetDefaultCh.setChecked(false);
			}

			mReceiverRange.setText(mAddress.receiver_area);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_address_back_btn:
			closeWin();
			break;
		case R.id.address_receiver_range_div:
			showRangeView();
			break;
		case R.id.address_receiver_range_content:
			pickRange();
			break;
		case R.id.address_save:
			saveCurrentAddress();
			break;
		case R.id.address_delete:
			deleteAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping item "which" writes that area name straight into mAddress.receiver_area and the
	 * label. No text field holds the area, so checkValues reads it back from mAddress.
	 */
	private void pickRange() {
		AlertDialog.Builder alertWin = new AlertDialog.Builder(this);
		alertWin.setItems(mAreaList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String range = mAreaList[which];
				mAddress.receiver_area = range;
				mReceiverRange.setText(range);
			}
		});
		alertWin.show();
	}

	private void showRangeView() {

	}

	private void closeWin() {
		finish();
	}

	/**
	 * Fills mAddress one field at a time, in form order, and stops at the first failed check with
	 * a toast and false. Fields written before that point stay set. user_id and isDefault are
	 * always set first. Example: name "Li" with both phone fields empty writes receiver_name,
	 * shows the phone toast and returns false.
	 */
	private boolean checkValues() {
		boolean result = false;
		mAddress.user_id = MUserManager.getInstant(this).getUserId();
		mAddress.isDefault = mSetDefaultCh.isChecked() ? 1 : 0;

		String receiverName = mReceiverNameView.getText().toString().trim();
		if (receiverName == null || receiverName.equals("")) {
			GadgetUtil.showShortToastCenter(this, "请输入收货人姓名");
			return result;
		} else {
			mAddress.receiver_name = receiverName;
		}

		String receiverPhone = mReceiverPhoneView.getText().toString().trim();
		String receiverTelephone = mReceiverTelphoneView.getText().toString()
				.trim();
		// At least one number is required, but only the mobile number is format-checked, and only
		// when it is non-empty; the fixed-line number is accepted as typed.
		if ((receiverPhone == null || receiverPhone.equals(""))
				&& (receiverTelephone == null || receiverTelephone.equals(""))) {
			GadgetUtil.showShortToastCenter(this, "请至少输入一个电话号码");
			return result;
		}

		// This is assigned before the isMobileNO check, so a rejected number is already in
		// mAddress when false is returned.
		mAddress.receiver_telephone = receiverPhone;
		if (!receiverPhone.equals("")) {
			if (!GadgetUtil.isMobileNO(receiverPhone)) {
				GadgetUtil.showShortToastCenter(this, "请输入正确的手机号码");
				return result;
			}
		}

		// An empty field is written too, so a cleared number is removed.
		mAddress.receiver_fixed_phone = receiverTelephone;

		// The area comes from mAddress, set either by pickRange or by the parcel when editing,
		// rather than from a view.
		String range = mAddress.receiver_area;
		if (range == null || range.equals("")) {
			GadgetUtil.showShortToastCenter(this, "请选择地区");
			return result;
		} else {
			mAddress.receiver_area = range;
		}

		String address = mDetailAddressView.getText().toString().trim();
		if (address == null || address.equals("")) {
			GadgetUtil.showShortToastCenter(this, "请输入详细地址");
			return result;
		} else {
			mAddress.receiver_address = address;
		}

		result = true;
		return result;
	}

	/**
	 * Only a fully valid form reaches the server. New addresses are added and existing ones
	 * updated, with the same callback shape for both. On failure the screen stays open with the
	 * entered data so the user can retry, and the loading animation is hidden in both outcomes.
	 */
	private void saveCurrentAddress() {
		if (!checkValues()) {
			return;
		}
		showWaitImg();
		if (isNewAddress) {
			AddressManager.getInstant(this).addAddressToServer(mAddress,
					new StatusCallback() {

						@Override
						public void getStatus(int status) {
							if (status == AddressManager.ADDRESS_OPR_SUCCEED) {
								hasSavedToServer = true;
								GadgetUtil
										.showShortToastCenter(
												AddressEditActivity.this, "添加成功");
								closeWin();
							} else {
								GadgetUtil
										.showShortToastCenter(
												AddressEditActivity.this, "添加失败");
							}
							hideWaitImg();
						}
					});
		} else {
			AddressManager.getInstant(this).updateAddressToServer(mAddress,
					new StatusCallback() {

						@Override
						public void getStatus(int status) {
							if (status == AddressManager.ADDRESS_OPR_SUCCEED) {
								hasSavedToServer = true;
								GadgetUtil
										.showShortToastCenter(
												AddressEditActivity.this, "保存成功");
								closeWin();
							} else {
								GadgetUtil
										.showShortToastCenter(
												AddressEditActivity.this, "保存失败");
							}
							hideWaitImg();
						}
					});
		}
	}

	/**
	 * A new address was never saved on the server, so there is nothing to remove and the screen
	 * just closes. Otherwise only address_id is sent.
	 */
	private void deleteAddress() {
		showWaitImg();
		if (isNewAddress) {
			closeWin();
		} else {
			AddressManager.getInstant(this).deleteAddressToServer(
					mAddress.address_id, new StatusCallback() {

						@Override
						public void getStatus(int status) {
							if (status == AddressManager.ADDRESS_OPR_SUCCEED) {
								hasSavedToServer = true;
								GadgetUtil
										.showShortToastCenter(
												AddressEditActivity.this, "删除成功");
								closeWin();
							} else {
								GadgetUtil
										.showShortToastCenter(
												AddressEditActivity.this, "删除失败");
							}
							hideWaitImg();
						}
					});
		}
	}

	private void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		// Stopping first makes start() replay the animation from its first frame even if it is
		// already running.
		anim.stop();
		anim.start();
	}

	private void hideWaitImg() {
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}

}
