/*
 * Runs a three-step phone registration screen: phone entry, then SMS verification code entry, then
 * nickname and password entry. It moves between steps by showing and hiding views and records the
 * current step in currentState. Clicks are routed to the step methods, and each step calls
 * RegisteLogic asynchronously and carries on inside its StatusCallback. A resend flag limits how
 * often a verification code can be requested: each request clears it, and the countdown or a
 * failed request sets it again. After an optional avatar download and upload, the collected MUser
 * is submitted; on success the phone number and password are set as the activity result and the
 * screen finishes.
 */
package cn.ralmenex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.RegisteLogic;
import cn.ralmenex.logic.VerifyCodeManager;
import cn.ralmenex.ui.customview.CustomerCountDownTextView;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RegisterActivity extends Activity implements View.OnClickListener{
	
	private ImageView mBackBtn;
	private TextView mLoginBtn;
	private TextView mPhoneNumLabel;
	private EditText mPhoneNumInput;
	private TextView mGetVerifyBtn;
	
	private TextView mVerifyLabel;
	private EditText mVerifyNumInput;
	private LinearLayout mSendVerifyBarView;
	private CustomerCountDownTextView mTimeResendView;
	private TextView mSubmitVerifyBtn;
	
	private LinearLayout mUserMsgView;
	private EditText mNiNameInput;
	private EditText mPsdInput;
	private TextView mSubmitUserMsgBtn;
	
	/**
	 * These step values let onBack decide whether to close the screen or return from the user info
	 * step to the earlier inputs.
	 */
	private final int stateInputPhone = 0;
	private final int stateInputVerifyCode =1;
	private final int stateSubmit =2;
	private int currentState = stateInputPhone; 
	
	private ImageView mLoadImg;
	/**
	 * initView casts the loading ImageView's drawable to this type, so the layout must give that
	 * view an AnimationDrawable or a ClassCastException follows.
	 */
	private AnimationDrawable anim;
	
	private RegisteLogic mRegisteLogic;
	/**
	 * Collects registration data across the steps: the stored nickname at start, the telephone at
	 * verification, and the password, third-party ids and tokens before submission.
	 */
	private MUser mUser;
	private boolean mCanGetVerifyAgain = true;//间隔时间内不能获取验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The order matters because initData writes into mUser and mNiNameInput, so initVariable
		// and initView must run first.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		mRegisteLogic = new RegisteLogic(this);
		mUser = new MUser();
	}
	
	private void initView() {
		mLoadImg=(ImageView) findViewById(R.id.register_load_anim);
		anim =(AnimationDrawable) mLoadImg.getDrawable();
		mBackBtn = (ImageView) findViewById(R.id.register_back_btn);
		mBackBtn.setOnClickListener(this);
		mLoginBtn = (TextView) findViewById(R.id.register_login_btn);
		mLoginBtn.setOnClickListener(this);
		
		mPhoneNumLabel = (TextView) findViewById(R.id.phone_label);
		mPhoneNumInput = (EditText) findViewById(R.id.phone_edt);
		mGetVerifyBtn = (TextView) findViewById(R.id.get_verify_btn);
		mGetVerifyBtn.setOnClickListener(this);
		
		mVerifyLabel = (TextView) findViewById(R.id.verify_code_label);
		mVerifyNumInput = (EditText) findViewById(R.id.verify_code_edt);
		mSendVerifyBarView = (LinearLayout) findViewById(R.id.send_verify_code_bar);
		mTimeResendView = (CustomerCountDownTextView) findViewById(R.id.time_to_resend);
		mTimeResendView.setOnClickListener(this);
		mSubmitVerifyBtn = (TextView) findViewById(R.id.submit_verify_btn);
		mSubmitVerifyBtn.setOnClickListener(this);
		
		mUserMsgView = (LinearLayout) findViewById(R.id.login_container_user_msg);
		mNiNameInput = (EditText) findViewById(R.id.ni_name_edt);
		mPsdInput = (EditText) findViewById(R.id.new_password_edt);
		mSubmitUserMsgBtn = (TextView) findViewById(R.id.submit_user_msg);
		mSubmitUserMsgBtn.setOnClickListener(this);
	}
	
	/**
	 * 获取第三方登陆信息
	 */
	private void initData() {
		// A null or empty stored name leaves both the nickname field and mUser.user_name
		// unchanged.
		String qqNiName =MUserManager.getInstant(this).getUserName();
		if (qqNiName != null &&!qqNiName.equals("")) {
			mNiNameInput.setText(qqNiName);  
			mUser.user_name = qqNiName;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_btn:
			onBack();
			break;
		case R.id.register_login_btn:
			finish();
			break;
		case R.id.get_verify_btn:
			onGetVerifyBtnClick();
			break;
		// The countdown view also works as the resend button and goes through the same validation
		// and throttle as the first request.
		case R.id.time_to_resend:
			onGetVerifyBtnClick();
			break;
		case R.id.submit_verify_btn:
			checkVerifyCode();
			break;
		case R.id.submit_user_msg:
			loadUserMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击获取验证码
	 */
	private void onGetVerifyBtnClick() {
		
		final String phone = mPhoneNumInput.getText().toString().trim();
		if (phone == null ||phone.equals("")) {
			GadgetUtil.showShortToastCenter(this, "请输入手机号");
		}else if (!GadgetUtil.isMobileNO(phone)) {
			GadgetUtil.showShortToastCenter(this, "请输入正确的手机号码");
		}else if (!mCanGetVerifyAgain) {
			// While requests are blocked the countdown view shows the remaining time, so its text
			// is reused in the toast.
			String leftTime = mTimeResendView.getText().toString().trim();
			GadgetUtil.showShortToastCenter(this, "还有"+leftTime);
		}else {
			// The flag is set back by the countdown's finish listener, or by getVerify when the
			// request fails, so another code can be requested only after the countdown has run out.
			mCanGetVerifyAgain = false;
			currentState = stateInputVerifyCode;
			mTimeResendView.setOnFinishedListener(new CustomerCountDownTextView.OnTimeFinish() {
				
				@Override
				public void finished() {
					mCanGetVerifyAgain = true;
				}
			});
			// The verification inputs are shown before the request returns, and they stay visible
			// even if the request fails.
			mGetVerifyBtn.setVisibility(View.GONE);
			mVerifyLabel.setVisibility(View.VISIBLE);
			mVerifyNumInput.setVisibility(View.VISIBLE);
			mSendVerifyBarView.setVisibility(View.VISIBLE);
			
			getVerify(phone);
		}
	}

	/**
	 * 向服务器请求一个验证码
	 */
	private void getVerify(String phone) {
		showWaitImg();
		mRegisteLogic.requestVerifyCodeFromServer(phone, new StatusCallback() {
			
			@Override
			public void getStatus(int status) {
				hideWaitImg();
				// No code was sent, so no countdown runs and another request may be made.
				if (status != RegisteLogic.REGISTER_SUCCEED && status != RegisteLogic.VERIFY_CODE_WAIT) {
					mCanGetVerifyAgain = true;
					return;
				}
				// The countdown is three minutes (180000 ms). On VERIFY_CODE_WAIT only the part of
				// the interval left since the last recorded request is counted; for example, a
				// request 60000 ms ago leaves 120000 ms.
				long time = 3*60*1000;
				if (status == RegisteLogic.VERIFY_CODE_WAIT) {
					long lastRequestTime =VerifyCodeManager.getRequestVerifyTime(RegisterActivity.this);
					long currentTime = System.currentTimeMillis();
					time -= (currentTime-lastRequestTime);//若在间隔时间段内，还剩余的时间
				}
				// A negative remainder means the recorded request is more than three minutes old,
				// so the full three minutes is used instead.
				if (time<0) {
					time = 3*60*1000;
				}
				mTimeResendView.start(time,"重新发送",CustomerCountDownTextView.SIMPLE_MODE);	
			}
		});
		
	}
	
	/**
	 * 验证验证码
	 */
	private void checkVerifyCode() {
		final String phone = mPhoneNumInput.getText().toString().trim(); 
		// The telephone is stored in mUser before the code is checked and stored again when the
		// check succeeds.
		mUser.user_telephone = phone;
		String userVerifyCode = mVerifyNumInput.getText().toString().trim();
		if (TextUtils.isEmpty(userVerifyCode)) {
			GadgetUtil.showShortToastCenter(this, "请输入验证码");
		}else {
			showWaitImg();
			mRegisteLogic.checkVerifyCode(phone, userVerifyCode, new StatusCallback() {
				
				@Override
				public void getStatus(int status) {
					// Only REGISTER_SUCCEED moves to the next step; every other status is reported
					// as a wrong code and the user stays on this step.
					if (status == RegisteLogic.REGISTER_SUCCEED) {
						mUser.user_telephone = phone;
						RegisterActivity.this.toInputUserMsg();
					}else {
						GadgetUtil.showShortToastCenter(RegisterActivity.this, "验证码不正确");
					}
					hideWaitImg();
				}
			});
		}		
	}
	
	/**
	 * 转向填该用户信息
	 */
	private void toInputUserMsg() {
		// Hides the phone and code inputs and shows the nickname and password container; onBack
		// reverses this.
		currentState = stateSubmit;
		mPhoneNumLabel.setVisibility(View.GONE);
		mPhoneNumInput.setVisibility(View.GONE);
		mVerifyLabel.setVisibility(View.GONE);
		mVerifyNumInput.setVisibility(View.GONE);
		mSendVerifyBarView.setVisibility(View.GONE);
		mUserMsgView.setVisibility(View.VISIBLE);
	}
		
	/**
	 * 获取用户名，密码
	 */
	private void loadUserMsg() {
		InputMethodManager imm = ( InputMethodManager ) getSystemService( Context. INPUT_METHOD_SERVICE );     
		// Hides the soft keyboard before the asynchronous avatar and submission work starts.
		imm.hideSoftInputFromWindow(getCurrentFocus() .getWindowToken() , InputMethodManager. HIDE_NOT_ALWAYS );
		String userName = mNiNameInput.getText().toString();
		String psd = mPsdInput.getText().toString();
		mUser.user_name = userName;
		mUser.user_password = psd;
		// The third-party ids, tokens and default avatar URL are read from MUserManager and copied
		// into mUser so they are sent with the registration.
		mUser.WB_token = MUserManager.getInstant(this).getWeiboId();
		mUser.QQ_token = MUserManager.getInstant(this).getQQId();
		mUser.mQQToken = MUserManager.getInstant(this).getQQToken();
		mUser.mWeiboToken = MUserManager.getInstant(this).getWeiboToken();
		mUser.defaultAvatarUrl = MUserManager.getInstant(this).getDefaultAvatarUrl();
		showWaitImg();
		// With a default avatar URL, the image is downloaded and uploaded through
		// requestImageName, and user_avatar is set only when a non-empty URL comes back. If the
		// download fails or is cancelled, the registration is still submitted, just without an
		// avatar.
		if (mUser.defaultAvatarUrl != null &&!mUser.defaultAvatarUrl.equals("")) {
			ImageLoader.getInstance().loadImage(mUser.defaultAvatarUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					hideWaitImg();
					submitRegister();
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
					MUserManager.getInstant(RegisterActivity.this).requestImageName(bmp, new MSimpleCallback<String>() {
						
						@Override
						public void setData(String url) {
							if (url != null&&!url.equals("")) {
								mUser.user_avatar = url;
							}
							hideWaitImg();
							submitRegister();
						}
								
					});					
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					hideWaitImg();
					submitRegister();
				}
			});			
		}else {
			submitRegister();
		}
			
	}

	/**
	 * 提交用户注册信息
	 */
	private void submitRegister() {
		showWaitImg();
		mRegisteLogic.submitRegister(mUser,  new StatusCallback() {
			
			@Override
			public void getStatus(int status) {
				// Success hands off to onRegisterSucceed, and a duplicate phone number closes the
				// screen. Any other status leaves the user on this step so the submission can be
				// retried.
				if (status == RegisteLogic.REGISTER_SUCCEED) {
					GadgetUtil.showShortToastCenter(RegisterActivity.this, "注册成功");
					onRegisterSucceed();
				}else if (status == RegisteLogic.REGISTER_DUPLICATE) {
					GadgetUtil.showShortToastCenter(RegisterActivity.this, "手机号已经存在");
					finish();
				}else {
					GadgetUtil.showShortToastCenter(RegisterActivity.this, "注册失败");
				}
				hideWaitImg();
			}
		});
	}

	/**
	 * 注册成功后处理
	 */
	private void onRegisterSucceed() {
		GadgetUtil.showShortToastCenter(this, "提交成功！");
		Intent intentLogin = new Intent(this,LoginActivity.class);
		// The telephone is passed as the user name together with the password. They go back
		// through setResult, so whichever screen started this one receives them; no new login
		// screen is launched.
		intentLogin.putExtra("user_name", mUser.user_telephone);
		intentLogin.putExtra("password", mUser.user_password);
		setResult(RESULT_OK,intentLogin);
		finish();
	}
	
	/**
	 * 后退处理
	 */
	private void onBack() {
		// Backing out of the first two steps closes the screen. From the user info step, the phone
		// and code inputs are shown again and currentState is set to stateInputPhone.
		switch (currentState) {
		case stateInputPhone:
			finish();
			break;
		case stateInputVerifyCode:			
			finish();
			break;
		case stateSubmit:
			mPhoneNumLabel.setVisibility(View.VISIBLE);
			mPhoneNumInput.setVisibility(View.VISIBLE);
			mVerifyLabel.setVisibility(View.VISIBLE);
			mVerifyNumInput.setVisibility(View.VISIBLE);
			mSendVerifyBarView.setVisibility(View.VISIBLE);
			mUserMsgView.setVisibility(View.GONE);
			currentState = stateInputPhone;
			break;

		default:
			break;
		}
	}

	private void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		// AnimationDrawable.start does nothing while the animation is already running, so stopping
		// it first makes it replay from the first frame.
		anim.stop();
		anim.start();		
	}
	
	private void hideWaitImg() {
		// The animation is stopped before its view is hidden, so no frames keep running on a view
		// that is no longer visible.
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}
	
}
