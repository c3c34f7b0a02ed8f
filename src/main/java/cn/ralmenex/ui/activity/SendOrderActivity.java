/*
 * Screen where the user reviews and submits the current order held by the OrderManager singleton.
 * onCreate must load the delivery-type strings and bind the views before initData sets the default
 * type and time. Each onResume copies the order's address, remark and invoice title into the form,
 * fetching the default address from the server when the order has none. onStop writes non-empty
 * remark and invoice text back. Submitting copies every form value into OrderManager, sends the
 * order, and reports the result through a callback that ends the wait animation.
 */
package cn.ralmenex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.PriceChangedProduct;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.util.GadgetUtil;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SendOrderActivity extends FragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_send_order);
		// Must run first: setSendType in initData indexes mDeliverTypeStr.
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		mDeliverTypeStr = getResources().getStringArray(R.array.order_send_type);
	}

	private void initView() {
		mLoadImg = (ImageView) findViewById(R.id.sendorder_load_anim);
		// The animation is taken from the ImageView's own drawable, so the layout must give it an
		// AnimationDrawable or this cast fails.
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		mBackBtn = (ImageView) findViewById(R.id.send_order_back_btn);
		mAddressDiv = (RelativeLayout) findViewById(R.id.address_div);
		mNoAddressTip = (TextView)findViewById(R.id.order_no_address_tip);
		mAddressMsgDiv = (RelativeLayout)findViewById(R.id.order_address_msg);
		mAddressUserNameView = (TextView) findViewById(R.id.order_address_user_name);
		mAddressUserPhoneView = (TextView) findViewById(R.id.order_address_user_phone);
		mAddressUserLocationView = (TextView) findViewById(R.id.order_address_user_location);
		mInvoiceTitleView = (EditText)findViewById(R.id.order_invoice_title);
		mOrderRemarkView = (EditText) findViewById(R.id.order_remark);
		mSubmitOrderBtn = (TextView) findViewById(R.id.submit_order_btn);
		mSendTypeView = (TextView) findViewById(R.id.order_type_value);
		mSendTimeView = (TextView) findViewById(R.id.order_send_time_value);
		mSendTimeDiv = (RelativeLayout) findViewById(R.id.order_send_time_div);
		mSendTimeDivider = findViewById(R.id.order_send_time_divider);
		// The time row starts hidden because the default delivery type 0 needs no time.
		hideChooseSendTimeView();
	}
	
	private void showChooseSendTimeView() {
		mSendTimeDiv.setVisibility(View.VISIBLE);
		mSendTimeDivider.setVisibility(View.VISIBLE);
	}
	
	private void hideChooseSendTimeView() {
		mSendTimeDiv.setVisibility(View.GONE);
		mSendTimeDivider.setVisibility(View.GONE);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mAddressDiv.setOnClickListener(this);
		mSubmitOrderBtn.setOnClickListener(this);
		mSendTypeView.setOnClickListener(this);
		mSendTimeView.setOnClickListener(this);
	}

	private void initData() {
		setSendType(0);
		Date date = new Date();
		// Time and reference are the same instant, so setSendTime takes the accepted branch with a
		// delta of 0 days and shows now plus one minute.
		setSendTime(date.getTime() + 60 * 1000, date.getTime() + 60 * 1000);
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, including after the address picker, so a newly
		// chosen address appears.
		refreshView();
		super.onResume();
	}

	private void refreshView() {
		/* 反映订单对象的当前状态到界面上 */
		/* 获取默认地址，并填充地址信息 */
		OrderDetail orderDetail = OrderManager.getInstant(this)
				.getOrderDetail();
		// Read straight from the order object; when it is null the order has no address yet.
		Address address = orderDetail.order.mAddress;
		if (address != null) {
			mAddressUserNameView.setText(address.receiver_name);
			mAddressUserPhoneView.setText(address.receiver_telephone + ",  "
					+ address.receiver_fixed_phone);
			mAddressUserLocationView.setText(address.receiver_area + " "
					+ address.receiver_address);
			mAddressMsgDiv.setVisibility(View.VISIBLE);
			mNoAddressTip.setVisibility(View.GONE);
		} else {
			String defaultAddressId = MUserManager.getInstant(SendOrderActivity.this).getMyDefaultAddressId();
			OrderManager.getInstant(this).getMyDefaultAddressFromServer(defaultAddressId, new MSimpleCallback<Address>() {
				@Override
				public void setData(Address result) {
					if (result != null) {
						mAddressUserNameView.setText(result.receiver_name);
						mAddressUserPhoneView.setText(result.receiver_telephone
								+ ",  " + result.receiver_fixed_phone);
						mAddressUserLocationView.setText(result.receiver_area + " "
								+ result.receiver_address);
						// Storing the fetched address in the order means later resumes take the
						// local branch and skip the server call.
						OrderManager.getInstant(SendOrderActivity.this).setAddress(result);
						mAddressMsgDiv.setVisibility(View.VISIBLE);
						mNoAddressTip.setVisibility(View.GONE);
					} else {
						// A null result shows the no-address tip instead of empty fields.
						mAddressMsgDiv.setVisibility(View.GONE);
						mNoAddressTip.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		/* 设置备注行 */
		String remark = OrderManager.getInstant(this).getOrderRemark();
		// Empty stored values are skipped, so text the user is typing is not cleared.
		if (remark != null && !remark.equals("")) {
			mOrderRemarkView.setText(remark);
		}
		String invoiceTitle = OrderManager.getInstant(this).getInvoiceTitle();
		if (invoiceTitle != null && !invoiceTitle.equals("")) {
			mInvoiceTitleView.setText(invoiceTitle);
		}

	}

	@Override
	protected void onStop() {
		String remark = mOrderRemarkView.getText().toString().trim();
		// An all-whitespace remark is not saved, but a non-empty one is stored untrimmed, unlike
		// the invoice title.
		if (remark != null && !remark.equals("")) {
			OrderManager.getInstant(this).setOrderRemark(
					mOrderRemarkView.getText().toString());
		}
		
		String invoiceTitle = mInvoiceTitleView.getText().toString().trim();
		if (invoiceTitle != null && !invoiceTitle.equals("")) {
			OrderManager.getInstant(this).setInvoiceTitle(
					mInvoiceTitleView.getText().toString().trim());
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by resource id; only the listeners set in initListener reach this
		// switch.
		switch (v.getId()) {
		case R.id.send_order_back_btn:
			finish();
			break;
		case R.id.address_div:
			getReceiverAddress();
			break;
		case R.id.order_type_value:
			chooseSendType();
			break;
		case R.id.order_send_time_value:
			chooseSendTime();
			break;
		case R.id.submit_order_btn:
			pressSubmitOrder();
			break;
		default:
			break;
		}
	}

	public void chooseSendType() {
		AlertDialog.Builder alertWin = new AlertDialog.Builder(this);
		alertWin.setItems(mDeliverTypeStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row index, so it indexes the same array that filled
						// the list.
						setSendType(which);
					}
				});
		alertWin.show();
	}
	
	private void setSendType(int type) {
		mSendType = type;
		// type must be a valid index into the order_send_type array; 0 hides the time row and any
		// other value shows it.
		mSendTypeView.setText(mDeliverTypeStr[type]);
		if (type == 0) {
			hideChooseSendTimeView();
		} else {
			showChooseSendTimeView();
		}
	}

	public void chooseSendTime() {
		// The picker allows now up to max_book_time days ahead and starts one minute after now.
		Calendar minDay = Calendar.getInstance(Locale.CHINA);
		minDay.setTimeInMillis(System.currentTimeMillis());
		long minDateMills = minDay.getTimeInMillis();
		minDay.add(Calendar.MINUTE, 1);
		long initDateMills = minDay.getTimeInMillis();
		int maxBookDays = getResources().getInteger(R.integer.max_book_time);
		Calendar maxDay = Calendar.getInstance(Locale.CHINA);
		maxDay.setTimeInMillis(System.currentTimeMillis());
		maxDay.add(Calendar.DAY_OF_MONTH, maxBookDays);
		Date maxDate= maxDay.getTime();
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setMinDate(new Date(minDateMills))
				.setMaxDate(maxDate)
				.setInitialDate(new Date(initDateMills))
				.setListener(new SlideDateTimeListener() {
					@Override
					public void onDateTimeSet(Date date) {
						// The reference time is taken again when the user confirms, so time spent
						// in the picker is counted.
						setSendTime(date.getTime(), new Date().getTime());
					}
				}).build().show();
	}

	/* 实际设定毫秒 */
	private void setSendTime(long time, long currentDate) {
		// Both rejected cases fall back to one minute after the reference time rather than keeping
		// the previous value.
		if (time < currentDate) {
			GadgetUtil
					.showShortToastCenter(SendOrderActivity.this, "预约时间必须晚于当前时间");
			setFinallyTime(currentDate + 60 * 1000);
		} else {
			// Whole days, rounded down: a pick 7.9 days ahead gives 7, so with a limit of 7 it is
			// accepted and rejection starts at 8 full days.
			int deltaDays = (int) ((time - currentDate) / (1000 * 3600 * 24));
			int maxBookTime = getResources().getInteger(
					R.integer.max_book_time);
			if (deltaDays > maxBookTime) {
				GadgetUtil.showShortToastCenter(SendOrderActivity.this,
						"最长可提前" + maxBookTime + "天预约");
				setFinallyTime(currentDate + 60 * 1000);
			} else {
				setFinallyTime(time);
			}
		}
	}

	private void setFinallyTime(long time) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA);
		// mSendTime is what submitOrder sends; the text shown is only its formatted form.
		mSendTime = calendar.getTimeInMillis();
		String timeToStr = df.format(calendar.getTime());
		mSendTimeView.setText(timeToStr);
	}

	private void getReceiverAddress() {
		Intent intentReceiverAddress = new Intent(SendOrderActivity.this,
				MainActivity.class);
		// A static flag is set before MainActivity starts, so it is shared state that outlives
		// this call.
		IntentConstant.ORDER_VIEW_ADDRESS = true;
		startActivity(intentReceiverAddress);
	}

	private void pressSubmitOrder() {
		String addressId = OrderManager.getInstant(this).getAddressId();
		// The address id comes from the order, not from the views, so an address filled only in
		// the UI does not count.
		if (TextUtils.isEmpty(addressId)) {
			GadgetUtil.showShortToastCenter(this, "请选择收货地址");
		} else {
			// The animation is stopped in the callback on both success and failure.
			showWaitImg();
			submitOrder(new StatusCallback() {
				@Override
				public void getStatus(int status) {
					if (status == OrderManager.ORDER_SUCCEED) {
						onOrderSubmitSucceed();
					} else {
						onOrderSubmitFailed();
					}
					hideWaitImg();
				}

			});
		}

	}

	private void submitOrder(StatusCallback callback) {
		// Every form value is copied into OrderManager before submitCurrentOrderToServer, which
		// sends the current order.
		if (MUserManager.getInstant(this).isLogin()) {
			String userId = MUserManager.getInstant(this).getUserId();
			String userName = MUserManager.getInstant(this).getUserName();
			OrderManager.getInstant(this).setUserId(userId);
			OrderManager.getInstant(this).setUserName(userName);
			OrderManager.getInstant(this).setInvoiceTitle(mInvoiceTitleView.getText().toString().trim());
			OrderManager.getInstant(this).setOrderRemark(
					mOrderRemarkView.getText().toString());
			OrderManager.getInstant(this).setDeliverTime(mSendTime);
			OrderManager.getInstant(this).setDeliverType(mSendType);
			OrderManager.getInstant(this).submitCurrentOrderToServer(callback);
		} else {
			// When no one is logged in the callback gets status -1 at once, with nothing sent.
			callback.getStatus(-1);
		}
	}

	private void onOrderSubmitSucceed() {
		GadgetUtil.showShortToastCenter(this, "订单提交成功");
		Intent intentMyOrderList = new Intent(this,
				MainActivity.class);
		// CLEAR_TOP removes activities stacked above an existing MainActivity, this screen
		// included, once that activity is brought forward.
		intentMyOrderList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		IntentConstant.ORDER_DONE_TO_MY_ORDER = true;
		startActivity(intentMyOrderList);
	}

	private void onOrderSubmitFailed() {
		// Reads static results left in OrderManager by the submit attempt.
		int priceChangeProSize = OrderManager.PriceChangedProducts.size();
		String tip = "";
		if (OrderManager.IS_SHIP_FEE_CHANGED) {
			tip = new StringBuilder(tip)
			.append("【邮费发生变动，请重新确认邮费】\n")
			.toString();
		}
		
		if (priceChangeProSize > 0) {
			tip = new StringBuilder(tip)
					.append("【价格变动提醒，请确认新价格】\n")
					.toString();
			for (PriceChangedProduct product : OrderManager.PriceChangedProducts) {
				// Adds one line per changed product: its name in angle brackets, then the original
				// and the current price.
				tip = new StringBuilder(tip)
						.append("<").append(product.productName).append(">")
						.append("原价：").append(product.prePrice).append("; ")
						.append("现价：").append(product.currentPrice).append("\n")
						.toString();				
			}
		}
		
		// The failure text always closes the message, even when nothing changed.
		tip = new StringBuilder(tip)
				.append("订单提交失败")
				.toString();
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater
				.inflate(
						R.layout.layout_toast,
						(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView toastTextView = (TextView) view.findViewById(R.id.toast_text);
		toastTextView.setText(tip);
		// Built on the application context, so the toast can keep showing after finish() below.
		final Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
		
		/* 购物车价格有变动时，此提示将保持6秒 */
		if (priceChangeProSize > 0 || OrderManager.IS_SHIP_FEE_CHANGED) {
			// Re-shows the toast every second for six seconds so a long price-change message stays
			// readable.
			new CountDownTimer(6 * 1000, 1000) {
				public void onTick(long millisUntilFinished) {
					toast.show();
				}
	
				public void onFinish() {
					toast.show();
				}
			}.start();
		}
		// The screen closes on any failure; the timer above keeps running after it.
		finish();
	}

	private RelativeLayout mSendTimeDiv;

	private void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		// Stopping first restarts the animation from its first frame when it is already running.
		anim.stop();
		anim.start();

	}

	private void hideWaitImg() {
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}

	private ImageView mBackBtn;

	private RelativeLayout mAddressDiv;
	private RelativeLayout mAddressMsgDiv;
	private TextView mNoAddressTip;
	private TextView mAddressUserNameView;
	private TextView mAddressUserPhoneView;
	private TextView mAddressUserLocationView;

	private TextView mSendTypeView;
	private TextView mSendTimeView;
	private TextView mSubmitOrderBtn;

	private EditText mInvoiceTitleView;
	private EditText mOrderRemarkView;

	/**
	 * Index into mDeliverTypeStr; 0 is the type with no delivery time.
	 */
	private int mSendType = 0;
	/**
	 * Epoch milliseconds; -1 only until initData runs in onCreate.
	 */
	private long mSendTime = -1;

	private String[] mDeliverTypeStr;

	private ImageView mLoadImg;

	private AnimationDrawable anim;

	private long maxBookTime;

	private View mSendTimeDivider;

}
