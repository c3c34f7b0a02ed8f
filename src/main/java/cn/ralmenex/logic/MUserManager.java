/*
 * Keeps the one signed-in user of the app in memory and runs every account request against the
 * server: password, QQ and Weibo sign-in, profile reads and edits, avatar upload and push-id
 * registration. Each request method builds a list of named SendEntity parameters, hands a WebTask
 * to GadgetUtil.executeTask and answers through a StatusCallback with USER_SUCCEED, USER_FAILED,
 * or GlobalConstant.HTTP_ERROR when no response arrived. A successful sign-in copies the server's
 * user into the shared MUser and sets the login flag, and logout resets both and clears other
 * managers' caches. Remembered credentials live in the "taoyx" preferences (the account) and in
 * DatabaseManager (user and password), and tryToLoginAuto reads them back to sign in again.
 */
package cn.ralmenex.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import cn.ralmenex.config.CustomerApplication;
import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.data.provider.DatabaseManager;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.ui.activity.LoginActivity;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.ImageResponse;
import cn.ralmenex.webserivice.response.UserDetailResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * One instance serves the whole process, so every screen sees the same user object and login flag
 * through it.
 */
public class MUserManager {

	/**
	 * USER_SUCCEED and UPDATE_SUCCEED share the value 0, so a caller cannot tell them apart by
	 * number; USER_FAILED is 1.
	 */
	public static final int USER_SUCCEED = 0;
	public static final int UPDATE_SUCCEED = 0;
	public static final int USER_FAILED = 1;

	private static MUserManager mUserManager;

	/**
	 * Taken from the first getInstant call only, and used for toasts, starting LoginActivity,
	 * preferences and every WebTask.
	 */
	private Context mContext;
	/**
	 * Never null: it is replaced with a blank MUser on logout and otherwise updated field by
	 * field, so a reference obtained from getUserInfo keeps seeing later refreshes until the next
	 * logout.
	 */
	private MUser mUser;
	/**
	 * Set true only by a successful password, QQ or Weibo sign-in, and set false only by logout.
	 */
	private boolean mHasLogin;

	private MUserManager(Context context) {
		mHasLogin = false;
		mUser = new MUser();
		mContext = context;
	}

	/**
	 * Lazy singleton without synchronization; once the instance exists, the context argument is
	 * ignored.
	 */
	public static MUserManager getInstant(Context context) {
		if (mUserManager == null) {
			mUserManager = new MUserManager(context);
		}
		return mUserManager;
	}

	/**
	 * Copies a fixed set of server fields into the existing mUser. Password, defaultAvatarUrl,
	 * mQQToken and mWeiboToken are not copied, so values set locally for them survive a refresh.
	 */
	private void updateUser(MUser user) {
		this.mUser.user_id = user.user_id;
		this.mUser.user_name = user.user_name;

		this.mUser.QQ_token = user.QQ_token;
		this.mUser.WB_token = user.WB_token;

		this.mUser.user_telephone = user.user_telephone;
		this.mUser.user_avatar = user.user_avatar;
		this.mUser.bonus_points = user.bonus_points;
		this.mUser.default_address_id = user.default_address_id;
		this.mUser.last_login_time = user.last_login_time;
		this.mUser.last_purchase_time = user.last_purchase_time;
		this.mUser.create_time = user.create_time;
	}

	/**
	 * Signing out swaps in a new MUser so that no field of the old account remains; signing in
	 * keeps the object that updateUser has just filled.
	 */
	private void setLoginState(boolean isLogin) {
		if (!isLogin) {
			this.mUser = new MUser();
		}
		mHasLogin = isLogin;
	}

	public MUser getUserInfo() {
		return mUser;
	}

	/**
	 * Goes through isLogin, so a call while logged out shows the prompt, opens LoginActivity and
	 * returns the string "-1" rather than null.
	 */
	public String getUserId() {
		if (!this.isLogin()) {
			return "-1";
		}
		return this.mUser.user_id;
	}

	public String getUserName() {
		return this.mUser.user_name;
	}

	public void setUserName(String name) {
		this.mUser.user_name = name;
	}

	public String getUserAvatar() {
		return this.mUser.user_avatar;
	}

	public void setUserAvatar(String avatar) {
		this.mUser.user_avatar = avatar;
	}
	
	public void setDefaultAvatarUrl(String defaultAvatarUrl){
		this.mUser.defaultAvatarUrl = defaultAvatarUrl;
	}
	
	public String getDefaultAvatarUrl(){
		return this.mUser.defaultAvatarUrl;
	}

	/**
	 * mQQToken holds the access token, while the QQ id lives in QQ_token (see setQQId).
	 */
	public void setQQToken(String token) {
		this.mUser.mQQToken = token;
	}

	public String getQQToken() {
		return this.mUser.mQQToken;
	}

	public void setWeiboToken(String token) {
		this.mUser.mWeiboToken = token;
	}

	public String getWeiboToken() {
		return this.mUser.mWeiboToken;
	}

	/**
	 * The QQ id is kept in QQ_token, the same field the server fills and that checkQQIdFromServer
	 * sends as the "QQ_token" parameter.
	 */
	public void setQQId(String qqId) {
		this.mUser.QQ_token = qqId;
	}

	public String getQQId() {
		return this.mUser.QQ_token;
	}

	public void setWeiboId(String weiboId) {
		this.mUser.WB_token = weiboId;
	}

	public String getWeiboId() {
		return this.mUser.WB_token;
	}

	/**
	 * Not a plain getter: when logged out it also shows a centered toast and starts LoginActivity.
	 * Use getLoginState to test without those side effects.
	 */
	public boolean isLogin() {
		if (!mHasLogin) {
			GadgetUtil.showShortToastCenter(this.mContext, "您尚未登录");
			this.intentToLogin();
		}
		return mHasLogin;
	}
	
	public boolean getLoginState(){
		return mHasLogin;
	}
	
	/**
	 * Sends the QQ id, not qqToken, as "QQ_token" to the QQ login endpoint. On success the
	 * returned user becomes the current user, the login flag is set and the callback gets
	 * USER_SUCCEED, and only after that are the id and token stored locally against the user id.
	 */
	public void checkQQIdFromServer(final String qqId, final String qqToken, final StatusCallback callback) {
		UserDetailResponse userDetailResponse = new UserDetailResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity qqTokenEntity = new SendEntity();
		qqTokenEntity.setParaName("QQ_token");
		qqTokenEntity.setContentBody(qqId);
		entities.add(qqTokenEntity);
		WebTask<UserDetailResponse> webTask = new WebTask<UserDetailResponse>(
				this.mContext, UrlConstant.QQ_LOGIN, userDetailResponse,
				entities);
		webTask.setCallBack(new WebserviceCallBack<UserDetailResponse>() {

			@Override
			public void over(UserDetailResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						MUser user = result.user;
						updateUser(user);
						setLoginState(true);
						callback.getStatus(USER_SUCCEED);
						// 绑定QQ
						saveQQToken(user.user_id, qqId, qqToken);
					} else {
						callback.getStatus(USER_FAILED);
					}
				} else {
					// A null result means no usable response arrived, and it is reported as
					// HTTP_ERROR rather than USER_FAILED.
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}
	
	
	/**
	 * Same flow as checkQQIdFromServer, with the Weibo id sent as "WB_token" to the Weibo endpoint
	 * and bound through saveWeiboToken after the callback.
	 */
	public void checkWeiboIdFromServer(final String weiboId, final String weiboToken, final StatusCallback callback){
		UserDetailResponse userDetailResponse = new UserDetailResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity weiboTokenEntity = new SendEntity();
		weiboTokenEntity.setParaName("WB_token");
		weiboTokenEntity.setContentBody(weiboId);
		entities.add(weiboTokenEntity);
		WebTask<UserDetailResponse> webTask = new WebTask<UserDetailResponse>(
				this.mContext, UrlConstant.WB_LOGIN, userDetailResponse,
				entities);
		webTask.setCallBack(new WebserviceCallBack<UserDetailResponse>() {

			@Override
			public void over(UserDetailResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						MUser user = result.user;
						updateUser(user);
						setLoginState(true);
						callback.getStatus(USER_SUCCEED);
						
						//登录成功之后绑定
						saveWeiboToken(user.user_id, weiboId, weiboToken);
					} else {
						callback.getStatus(USER_FAILED);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

	/**
	 * Verifies a password for the current account by calling the login endpoint with the stored
	 * telephone. Unlike login, it never changes the current user, the login flag or the saved
	 * credentials.
	 */
	public void checkPsd(String psd, final StatusCallback callback) {
		String phone = this.mUser.user_telephone;
		UserDetailResponse userDetailResponse = new UserDetailResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity userPhoneEntity = new SendEntity();
		userPhoneEntity.setParaName("user_telephone");
		userPhoneEntity.setContentBody(phone);
		entities.add(userPhoneEntity);
		SendEntity userPsdEntity = new SendEntity();
		userPsdEntity.setParaName("user_password");
		userPsdEntity.setContentBody(psd);
		entities.add(userPsdEntity);

		WebTask<UserDetailResponse> webTask = new WebTask<UserDetailResponse>(
				this.mContext, UrlConstant.LOGIN, userDetailResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<UserDetailResponse>() {

			@Override
			public void over(UserDetailResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						callback.getStatus(USER_SUCCEED);
					} else {
						callback.getStatus(USER_FAILED);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

	public void intentToLogin() {
		Intent intentLogin = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intentLogin);
	}

	/**
	 * Prompts like isLogin when logged out but still returns a value, which is then whatever a
	 * blank MUser holds.
	 */
	public String getMyDefaultAddressId() {
		if (!mHasLogin) {
			GadgetUtil.showShortToastCenter(this.mContext, "您尚未登录");
			this.intentToLogin();
		}
		return mUser.default_address_id;
	}

	/**
	 * Only the user id comes from the session; name, password, avatar and telephone come from the
	 * given user. When logged out, isLogin prompts, nothing is sent and the callback is never
	 * called.
	 */
	public void changeUserInfoToServer(MUser user, final StatusCallback callback) {
		if (isLogin()) {
			String userId = this.getUserId();
			BaseServerResponse baseServerResponse = new BaseServerResponse();
			List<SendEntity> entities = new ArrayList<SendEntity>();
			SendEntity userIdEntity = new SendEntity();
			userIdEntity.setParaName("user_id");
			userIdEntity.setContentBody(userId);
			entities.add(userIdEntity);

			SendEntity userNameEntity = new SendEntity();
			userNameEntity.setParaName("user_name");
			userNameEntity.setContentBody(user.user_name);
			entities.add(userNameEntity);

			SendEntity userPsdEntity = new SendEntity();
			userPsdEntity.setParaName("user_password");
			userPsdEntity.setContentBody(user.user_password);
			entities.add(userPsdEntity);

			SendEntity userAvatarEntity = new SendEntity();
			userAvatarEntity.setParaName("user_avatar");
			userAvatarEntity.setContentBody(user.user_avatar);
			entities.add(userAvatarEntity);

			SendEntity userPhoneEntity = new SendEntity();
			userPhoneEntity.setParaName("user_telephone");
			userPhoneEntity.setContentBody(user.user_telephone);
			entities.add(userPhoneEntity);

			WebTask<BaseServerResponse> webTask = new WebTask<BaseServerResponse>(
					this.mContext, UrlConstant.CHANGE_USER_INFO,
					baseServerResponse, entities);
			webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

				@Override
				public void over(BaseServerResponse result) {
					if (result != null) {
						// Once the server accepts the change, the local copy is refreshed from
						// GET_USER_INFO. A failed refresh only shows a toast, and the caller still
						// gets UPDATE_SUCCEED because the server has already accepted the change.
						if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
							updateUserInfoFromServer(new StatusCallback() {

								@Override
								public void getStatus(int status) {
									if (status != USER_SUCCEED) {
										GadgetUtil
												.showShortToastCenter(mContext,
														"更新用户信息失败");
									}
									callback.getStatus(UPDATE_SUCCEED);
								}
							});
						} else {
							GadgetUtil.showServerError(mContext);
							callback.getStatus(USER_FAILED);
						}
					} else {
						callback.getStatus(GlobalConstant.HTTP_ERROR);
					}
				}
			});
			GadgetUtil.executeTask(webTask);
		}
	}

	/**
	 * Fetches any user id without checking the login state, yet still copies the result into the
	 * current user; the login flag is left as it is.
	 */
	public void getUserInfoFromServer(String userId, final StatusCallback callback) {
		UserDetailResponse userDetailResponse = new UserDetailResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity userIdEntity = new SendEntity();
		userIdEntity.setParaName("user_id");
		userIdEntity.setContentBody(userId);
		entities.add(userIdEntity);

		WebTask<UserDetailResponse> webTask = new WebTask<UserDetailResponse>(
				this.mContext, UrlConstant.GET_USER_INFO, userDetailResponse,
				entities);
		webTask.setCallBack(new WebserviceCallBack<UserDetailResponse>() {

			@Override
			public void over(UserDetailResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						MUser user = result.user;
						updateUser(user);
						callback.getStatus(USER_SUCCEED);
					} else {
						GadgetUtil.showServerError(mContext);
						callback.getStatus(USER_FAILED);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}
	
	/**
	 * Refreshes the signed-in user from the server using its own id. When logged out, isLogin
	 * prompts and the callback is never called.
	 */
	public void updateUserInfoFromServer(final StatusCallback callback){
		if(this.isLogin()){
			String userId = this.getUserId();
			UserDetailResponse userDetailResponse = new UserDetailResponse();
			List<SendEntity> entities = new ArrayList<SendEntity>();
			SendEntity userIdEntity = new SendEntity();
			userIdEntity.setParaName("user_id");
			userIdEntity.setContentBody(userId);
			entities.add(userIdEntity);

			WebTask<UserDetailResponse> webTask = new WebTask<UserDetailResponse>(
					this.mContext, UrlConstant.GET_USER_INFO, userDetailResponse,
					entities);
			webTask.setCallBack(new WebserviceCallBack<UserDetailResponse>() {

				@Override
				public void over(UserDetailResponse result) {
					if (result != null) {
						if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
							MUser user = result.user;
							updateUser(user);
							callback.getStatus(USER_SUCCEED);
						} else {
							GadgetUtil.showServerError(mContext);
							callback.getStatus(USER_FAILED);
						}
					} else {
						callback.getStatus(GlobalConstant.HTTP_ERROR);
					}
				}
			});
			GadgetUtil.executeTask(webTask);
		}
	}

	/**
	 * Password sign-in. On success the user and flag are set and the callback runs first; only
	 * after that are the credentials persisted or cleared and the push id sent.
	 */
	public void login(final String userTelephone, final String userPsd,
			final boolean saveCurrentUser, final StatusCallback callback) {
		UserDetailResponse userDetailResponse = new UserDetailResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity userPhoneEntity = new SendEntity();
		userPhoneEntity.setParaName("user_telephone");
		userPhoneEntity.setContentBody(userTelephone);
		entities.add(userPhoneEntity);
		SendEntity userPsdEntity = new SendEntity();
		userPsdEntity.setParaName("user_password");
		userPsdEntity.setContentBody(userPsd);
		entities.add(userPsdEntity);

		WebTask<UserDetailResponse> webTask = new WebTask<UserDetailResponse>(
				this.mContext, UrlConstant.LOGIN, userDetailResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<UserDetailResponse>() {

			@Override
			public void over(UserDetailResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						MUser user = result.user;
						updateUser(user);
						setLoginState(true);
						callback.getStatus(USER_SUCCEED);
						// true remembers the account and password for tryToLoginAuto; false erases
						// any remembered entry for this telephone.
						if (saveCurrentUser) {
							saveLoginState(user, userPsd);
						} else {
							clearLoginState(userTelephone);
						}
						
						//成功登录之后需要更新jpushid
						updateJPushId();
					} else {
						callback.getStatus(USER_FAILED);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

	public void loginByQQ(String qqId, StatusCallback callback) {

	}

	public void loginByWeibo(String weiboId, StatusCallback callback) {

	}

	/**
	 * The account goes to the "taoyx" preferences under "user_account", and the user with its
	 * password goes to DatabaseManager; tryToLoginAuto needs both.
	 */
	public void saveLoginState(MUser user, String psd) {
		SharedPreferences pre = this.mContext.getSharedPreferences("taoyx",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("user_account", user.user_telephone);
		editor.commit();
		DatabaseManager.getInstance(this.mContext).saveUser(user, psd);
	}

	/**
	 * An empty "user_account" is what tryToLoginAuto treats as having no remembered account.
	 */
	public void clearLoginState(String userTelephone) {
		SharedPreferences pre = this.mContext.getSharedPreferences("taoyx",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("user_account", "");
		editor.commit();
		DatabaseManager.getInstance(this.mContext).removeUser(userTelephone);
	}

	/**
	 * Signs in with the remembered telephone and the password DatabaseManager stored for it,
	 * passing true so the entry is saved again. The result is ignored, so a failed attempt leaves
	 * the app logged out without notice.
	 */
	public void tryToLoginAuto() {
		SharedPreferences pre = this.mContext.getSharedPreferences("taoyx",
				Activity.MODE_PRIVATE);
		String userTelephone = pre.getString("user_account", "");
		if (userTelephone != null && !userTelephone.equals("")) {
			MUser user = DatabaseManager.getInstance(this.mContext)
					.getSimpleUser(userTelephone);
			this.login(userTelephone, user.mPsd, true, new StatusCallback() {

				@Override
				public void getStatus(int status) {

				}
			});
		}
	}

	public void logout() {
		// read the phone before the login state resets the current user
		String userTelephone = this.mUser.user_telephone;
		setLoginState(false);
		clearLoginState(userTelephone);
		// The cached orders, cart and products belong to the old account and are cleared along
		// with it.
		OrderManager.getInstant(mContext).clear();
		ShopCartLogic.getInstant(mContext).clear();
		ProductManager.getInstant(mContext).clear();
	}

	/**
	 * Runs two requests in sequence. The bitmap is uploaded to obtain a server image name, then
	 * the profile is resubmitted with that name as the avatar, the current id, name and telephone,
	 * and an empty password.
	 */
	public void updateUserAvatar(Bitmap bitmap, final StatusCallback callback) {
		requestImageName(bitmap, new MSimpleCallback<String>() {

			@Override
			public void setData(String result) {
				// A null or empty name covers both a failed upload and a missing image field, and
				// either is reported as HTTP_ERROR.
				if (result == null || result.equals("")) {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				} else {
					MUser user = MUserManager.this.getUserInfo();
					MUser userNew = new MUser();
					userNew.user_id = user.user_id;
					userNew.user_name = user.user_name;
					userNew.user_password = "";
					userNew.user_avatar = result;
					userNew.user_telephone = user.user_telephone;
					MUserManager.this.changeUserInfoToServer(userNew, callback);
				}
			}
		});
	}

	/**
	 * The id is stored in QQ_token, the field used for the QQ id throughout this class, and the
	 * token is passed separately.
	 */
	public void saveQQToken(String userId, String qqId, String qqToken) {
		MUser user = new MUser();
		user.user_id = userId;
		user.QQ_token = qqId;
		DatabaseManager.getInstance(this.mContext).saveQQToken(user, qqToken);
	}
	
	public void saveWeiboToken(String userId, String weiboId, String weiboToken){
		MUser user = new MUser();
		user.user_id = userId;
		user.WB_token = weiboId;
		DatabaseManager.getInstance(this.mContext).saveWeiboToken(user, weiboToken);
	}

	/**
	 * The callback receives the server-assigned image name, or null on any failure.
	 */
	public void requestImageName(Bitmap bitmap, final MSimpleCallback<String> callback) {
		ImageResponse imageResponse = new ImageResponse();
		// using image entity to update user avatar
		MultipartEntity entityImage = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		ByteArrayBody bab = new ByteArrayBody(byteArray, null);

		// The picture travels as the multipart part "image", while the form field "filename" is
		// always "upload.png"; the name the server chooses comes back in result.image.
		entityImage.addPart("image", bab);
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity entityImageName = new SendEntity();
		entityImageName.setParaName("filename");
		entityImageName.setContentBody("upload.png");
		entities.add(entityImageName);

		WebTask<ImageResponse> webTask = new WebTask<ImageResponse>(
				this.mContext, UrlConstant.IMAGE_ADD, imageResponse, entities,
				entityImage);
		webTask.setCallBack(new WebserviceCallBack<ImageResponse>() {

			@Override
			public void over(ImageResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						String imageName = result.image;
						callback.setData(imageName);
					} else {
						callback.setData(null);
					}
				} else {
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}
	
	
	//////////////update push id//////////////////////
	
	private void updateJPushId(){
		// Registers CustomerApplication.JPUSH_ID for the user who has just signed in, and ignores
		// the status.
		String userId = this.mUser.user_id;
		this.updateJPushId(userId, CustomerApplication.JPUSH_ID, new StatusCallback() {
			
			@Override
			public void getStatus(int status) {
				
			}
		});
	}
	
	/**
	 * Unlike the other requests, this passes on the server's raw status code instead of mapping it
	 * to USER_SUCCEED or USER_FAILED; HTTP_ERROR still means no response arrived.
	 */
	public void updateJPushId(String userId, String jpushId, final StatusCallback callback){
		BaseServerResponse baseServerResponse = new  BaseServerResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity userIdEntity = new SendEntity();
		userIdEntity.setParaName("user_id");
		userIdEntity.setContentBody(userId);
		entities.add(userIdEntity);
		
		SendEntity jpushIdEntity = new SendEntity();
		jpushIdEntity.setParaName("register_id");
		jpushIdEntity.setContentBody(jpushId);
		entities.add(jpushIdEntity);

		WebTask<BaseServerResponse> webTask = new WebTask<BaseServerResponse>(
				mContext, UrlConstant.UPDATE_JPUSH_TOKEN, baseServerResponse, entities);

		webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

			@Override
			public void over(BaseServerResponse result) {
				if (result != null) {
					callback.getStatus(result.getStatus());
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}
}
