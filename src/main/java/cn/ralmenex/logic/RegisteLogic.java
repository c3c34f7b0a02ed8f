/*
 * Builds name/value parameter lists for three registration calls: requesting an SMS verification
 * code, checking that code, and submitting a new account. Each call runs as an asynchronous
 * WebTask, and the outcome reaches the caller through a StatusCallback once the task's over method
 * fires. A null result is reported as GlobalConstant.HTTP_ERROR in all three calls. The only
 * shared state is the Context, used for the tasks, the toasts and MUserManager. A successful
 * registration also stores tokens and fetches the profile before the caller is told.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.UserRegisterResponse;

import java.util.ArrayList;
import java.util.List;

public class RegisteLogic {

	/**
	 * Status values handed to StatusCallback. They share one integer space with
	 * GlobalConstant.HTTP_ERROR and, in submitRegister, with raw server statuses, so callers tell
	 * outcomes apart by value alone.
	 */
	public static int REGISTER_SUCCEED = 0;
	public static int REGISTER_FAILED = 1;
	public static int REGISTER_DUPLICATE = 4;
	public static int VERIFY_CODE_WAIT = 4;

	private Context mContext;

	public RegisteLogic(Context context) {
		this.mContext = context;
	}

	/**
	 * Sends the phone and code to the SMS validation endpoint. Any non-success status becomes
	 * REGISTER_FAILED, so the server's specific failure code does not reach the caller.
	 */
	public void checkVerifyCode(String phone, String verifyCode,
			final StatusCallback callback) {
		BaseServerResponse res = new BaseServerResponse();
		List<SendEntity> list = new ArrayList<SendEntity>();

		SendEntity user_telephone = new SendEntity();
		user_telephone.setParaName("user_telephone");
		user_telephone.setContentBody(phone);
		list.add(user_telephone);

		SendEntity validate_code = new SendEntity();
		validate_code.setParaName("validate_code");
		validate_code.setContentBody(verifyCode);
		list.add(validate_code);

		WebTask<BaseServerResponse> task = new WebTask<BaseServerResponse>(
				mContext, UrlConstant.USER_VALIDATE_SMS, res, list);
		task.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

			@Override
			public void over(BaseServerResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						callback.getStatus(REGISTER_SUCCEED);
					} else {
						callback.getStatus(REGISTER_FAILED);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		// The method returns before the server answers, and the callback runs later from the
		// task's over method.
		GadgetUtil.executeTask(task);
	}

	public void submitRegister(final MUser user,
			final StatusCallback callback) {
		UserRegisterResponse res = new UserRegisterResponse();
		List<SendEntity> list = new ArrayList<SendEntity>();

		SendEntity user_name = new SendEntity();
		user_name.setParaName("user_name");
		user_name.setContentBody(user.user_name);
		list.add(user_name);

		SendEntity user_password = new SendEntity();
		user_password.setParaName("user_password");
		user_password.setContentBody(user.user_password);
		list.add(user_password);

		SendEntity user_telephone = new SendEntity();
		user_telephone.setParaName("user_telephone");
		user_telephone.setContentBody(user.user_telephone);
		list.add(user_telephone);

		// Optional fields are sent only when they are non-null and non-empty. An empty string
		// counts as absent, so the parameter is left out of the request instead of being sent
		// blank.
		if (user.user_avatar != null && !user.user_avatar.equals("")) {
			SendEntity user_avatar = new SendEntity();
			user_avatar.setParaName("user_avatar");
			user_avatar.setContentBody(user.user_avatar);
			list.add(user_avatar);
		}

		if (user.WB_token != null && !user.WB_token.equals("")) {
			SendEntity WB_token = new SendEntity();
			WB_token.setParaName("WB_token");
			WB_token.setContentBody(user.WB_token);
			list.add(WB_token);
		}
		if (user.QQ_token != null && !user.QQ_token.equals("")) {
			SendEntity QQ_token = new SendEntity();
			QQ_token.setParaName("QQ_token");
			QQ_token.setContentBody(user.QQ_token);
			list.add(QQ_token);
		}

		WebTask<UserRegisterResponse> task = new WebTask<UserRegisterResponse>(
				mContext, UrlConstant.USER_REGISTER, res, list);
		task.setCallBack(new WebserviceCallBack<UserRegisterResponse>() {

			@Override
			public void over(UserRegisterResponse result) {
				if (result != null) {
					int status = result.getStatus();
					if (status == GlobalConstant.HTTP_SUCCEED) {
						// Tokens can only be saved after the server returns the new user_id,
						// because MUserManager stores them under that id. The same non-empty
						// checks as in the request keep the stored tokens matched to what was
						// sent.
						final String newUserId = result.user_id;
						if (user.WB_token != null && !user.WB_token.equals("")) {
							MUserManager.getInstant(mContext).saveWeiboToken(
									newUserId, user.WB_token, user.mWeiboToken);
						}
						if (user.QQ_token != null && !user.QQ_token.equals("")) {
							MUserManager.getInstant(mContext).saveQQToken(
									newUserId, user.QQ_token, user.mQQToken);
						}
						// The caller is notified only after this profile fetch completes. A failed
						// fetch shows a toast but still reports REGISTER_SUCCEED, because the
						// account was already created.
						MUserManager.getInstant(mContext)
								.getUserInfoFromServer(newUserId,
										new StatusCallback() {

											@Override
											public void getStatus(int status) {
												if (status != MUserManager.USER_SUCCEED) {
													GadgetUtil.showShortToastCenter(
															mContext, "更新用户信息失败");
												}
												callback.getStatus(REGISTER_SUCCEED);
											}
										});
					} else {
						// Non-zero server statuses pass through unchanged here, unlike
						// checkVerifyCode, so callers compare against the server's own codes.
						callback.getStatus(status);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(task);
	}

	public void requestVerifyCodeFromServer(final String phone,
			final StatusCallback callback) {
		// A null or empty phone shows a toast and returns without calling the callback, so a
		// caller waiting for a status receives none.
		if (phone == null || phone.equals("")) {
			GadgetUtil.showShortToastCenter(mContext, "请输入手机号码");
		} else {
			BaseServerResponse res = new BaseServerResponse();
			List<SendEntity> list = new ArrayList<SendEntity>();
			SendEntity user_telephone = new SendEntity();
			user_telephone.setParaName("user_telephone");
			user_telephone.setContentBody(phone);
			list.add(user_telephone);
			WebTask<BaseServerResponse> task = new WebTask<BaseServerResponse>(
					mContext, UrlConstant.USER_ASK_VALIDATE, res, list);

			task.setCallBack(new WebserviceCallBack<BaseServerResponse>() {
				@Override
				public void over(BaseServerResponse result) {
					if (result != null) {
						if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
							GadgetUtil.showShortToastCenter(mContext, "短信已发送");
							// Only a successful send records the request time; the wait and
							// failure branches leave it unchanged.
							VerifyCodeManager.saveRequestVerifyTime(mContext);
							callback.getStatus(REGISTER_SUCCEED);
						} else if (result.getStatus() == VERIFY_CODE_WAIT) {
							GadgetUtil.showShortToastCenter(mContext,
									"请等待倒计时结束后重新请求");
							callback.getStatus(VERIFY_CODE_WAIT);
						} else {
							GadgetUtil.showServerError(mContext);
							callback.getStatus(REGISTER_FAILED);
						}
					} else {
						callback.getStatus(GlobalConstant.HTTP_ERROR);
					}
				}
			});
			GadgetUtil.executeTask(task);
		}
	}
}
