/*
 * Screen for moving the account to a new phone number that is verified by an SMS code. The
 * get-code button validates the number, blocks repeat requests through mCanGetVerifyAgain, asks
 * RegisteLogic to send a code, and runs a countdown on the button. The change button has
 * RegisteLogic check the code first. Only then does it send an MUser with the new number to
 * MUserManager. On success it clears the login state for the previous number and closes.
 */
package cn.ralmenex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.RegisteLogic;
import cn.ralmenex.logic.VerifyCodeManager;
import cn.ralmenex.ui.customview.CustomerCountDownTextView;
import cn.ralmenex.util.GadgetUtil;

public class ChangeUserPhoneActivity extends Activity implements
		View.OnClickListener {

	private ImageView mBackBtn;
	private EditText mNewPhoneInput;
	private ImageView mClearPhoneBtn;
	private EditText mVerifyCodeInput;
	private ImageView mClearVerifyBtn;
	private CustomerCountDownTextView mGetVerifyBtn;
	private TextView mChangePhoneBtn;
	/**
	 * True while no code request or countdown is pending. getVerify clears it, and it is set back
	 * by the countdown's finish listener or by a failed request.
	 */
	private boolean mCanGetVerifyAgain = true;

	private RegisteLogic mRegisteLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_change_phone);

		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		// RegisteLogic both sends codes and checks them, so one instance serves getVerify and
		// changePhone.
		mRegisteLogic = new RegisteLogic(this);
	}

	private void initView() {
		mBackBtn = (ImageView) this.findViewById(R.id.change_phone_back_btn);
		mNewPhoneInput = (EditText) this.findViewById(R.id.new_phone_label);
		mClearPhoneBtn = (ImageView) this.findViewById(R.id.change_phone_clear_1);
		mVerifyCodeInput = (EditText) this.findViewById(R.id.change_verify_code_label);
		mClearVerifyBtn = (ImageView) this.findViewById(R.id.change_phone_clear_2);
		mGetVerifyBtn = (CustomerCountDownTextView) this.findViewById(R.id.get_verify);
		mChangePhoneBtn = (TextView) this.findViewById(R.id.change_phone);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mClearPhoneBtn.setOnClickListener(this);
		mClearVerifyBtn.setOnClickListener(this);
		mGetVerifyBtn.setOnClickListener(this);
		mChangePhoneBtn.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_phone_back_btn:
			closeWin();
			break;
		case R.id.change_phone_clear_1:
			clearPhone();
			break;
		case R.id.change_phone_clear_2:
			clearVerifyCode();
			break;
		case R.id.get_verify:
			getVerify();
			break;
		case R.id.change_phone:
			changePhone();
			break;
		default:
			break;
		}
	}

	private void closeWin() {
		this.finish();
	}

	private void clearPhone() {
		mNewPhoneInput.setText("");
	}
	
	private void clearVerifyCode(){
		mVerifyCodeInput.setText("");
	}

	/**
	 * Checks run in this order: an empty number, then an invalid mobile number, then a pending
	 * countdown. Each failed check only shows a toast. Only the last branch contacts the server.
	 */
	private void getVerify() {
		String phone = mNewPhoneInput.getText().toString().trim();
		if (phone != null && !phone.equals("")) {
			if(!GadgetUtil.isMobileNO(phone)){
				GadgetUtil.showShortToastCenter(this, "请输入正确的手机号码");
				return;
			}
			if (!mCanGetVerifyAgain) {
				// While counting down, the button's own text shows the time remaining, so it is
				// reused in the toast.
				String leftTime = mGetVerifyBtn.getText().toString().trim();
				GadgetUtil.showShortToastCenter(this, "还有" + leftTime);
			} else {
				// Cleared before the request so that repeated taps cannot send a second one. The
				// finish listener sets it back when the countdown ends, and a failed request at once.
				mCanGetVerifyAgain = false;
				mGetVerifyBtn
						.setOnFinishedListener(new CustomerCountDownTextView.OnTimeFinish() {

							@Override
							public void finished() {
								mCanGetVerifyAgain = true;
							}
						});
				mRegisteLogic.requestVerifyCodeFromServer(phone, new StatusCallback() {
					
					@Override
					public void getStatus(int status) {
						// No code was sent, so no countdown runs and another request may be made.
						if(status != RegisteLogic.REGISTER_SUCCEED && status != RegisteLogic.VERIFY_CODE_WAIT){
							mCanGetVerifyAgain = true;
							return;
						}
						// Full interval is 180 s. With VERIFY_CODE_WAIT and a last request 60 s
						// ago, time = 180000 - 60000 = 120000 ms, so the button counts down the
						// remaining two minutes.
						long time = 180 * 1000;
						// a code was requested recently: count down only the rest of the interval
						if(status == RegisteLogic.VERIFY_CODE_WAIT){
							long lastRequestTime = VerifyCodeManager.getRequestVerifyTime(ChangeUserPhoneActivity.this);
							long currentTime = System.currentTimeMillis();
							time = time-(currentTime-lastRequestTime);
						}
						// A negative remainder, such as a last request 200 s ago giving -20000 ms,
						// falls back to a full 180000 ms countdown.
						if(time < 0){
							time = 180*1000;
						}
						mGetVerifyBtn.start(time, "重新发送", CustomerCountDownTextView.SIMPLE_MODE);
					}
				});
			}
		} else {
			GadgetUtil.showShortToastCenter(this, "请输入手机号码");
		}
	}

	/**
	 * The keyboard is hidden before validation, so it closes even when the code field is empty.
	 */
	private void changePhone() {
		// close keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		String userVerifyCode = mVerifyCodeInput.getText().toString().trim();
		if (userVerifyCode == null || userVerifyCode.equals("")) {
			GadgetUtil.showShortToastCenter(this, "请输入验证码");
			return;
		}

		// The phone is read at tap time and is not format-checked again here; checkVerifyCode
		// decides whether this number and code match.
		final String phone = mNewPhoneInput.getText().toString().trim();
		mRegisteLogic.checkVerifyCode(phone, userVerifyCode, new StatusCallback() {
			
			@Override
			public void getStatus(int status) {
				if(status == RegisteLogic.REGISTER_SUCCEED){
					MUser currentUser = MUserManager.getInstant(ChangeUserPhoneActivity.this).getUserInfo();
					// The old number is captured before the update so that clearLoginState can be
					// given the number the user was logged in with.
					final String prePhone = currentUser.user_telephone;
					// The user is rebuilt from current info, as on the nickname screen, with only
					// the phone replaced and the password left empty.
					MUser user = new MUser();
					user.user_id = currentUser.user_id;
					user.user_name = currentUser.user_name;
					user.user_password = "";
					user.user_avatar = currentUser.user_avatar;
					user.user_telephone = phone;
					
					MUserManager.getInstant(ChangeUserPhoneActivity.this).changeUserInfoToServer(user, new StatusCallback() {
						
						@Override
						public void getStatus(int status) {
							if(status == MUserManager.UPDATE_SUCCEED){
								// Login state is cleared only after the server confirms the
								// change, so a failed update leaves the existing login untouched.
								MUserManager.getInstant(ChangeUserPhoneActivity.this).clearLoginState(prePhone);
								GadgetUtil.showShortToastCenter(ChangeUserPhoneActivity.this, "手机号修改成功");
								closeWin();
							}else {
								GadgetUtil.showShortToastCenter(ChangeUserPhoneActivity.this, "手机号修改失败，请稍后重试");
							}
						}
					});
				}else{
					GadgetUtil.showShortToastCenter(ChangeUserPhoneActivity.this, "验证码不正确");
				}
			}
		});

	}
}
