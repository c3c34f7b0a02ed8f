/*
 * Shows the signed-in user's avatar, name and phone, and sends taps on those rows to an image
 * picker or to edit screens. Each onResume rereads the user from MUserManager and repaints. If an
 * image was picked earlier, it instead loads that image, uploads it as the new avatar, and then
 * repaints. The picked image travels through the static mLocalImageUri: onActivityResult sets it,
 * the next onResume consumes it, and load failure, cancellation or the upload result each clear
 * it. While it is set, a second avatar change is refused with a toast.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.ui.activity.ChangeUserNameActivity;
import cn.ralmenex.ui.activity.ChangeUserPhoneActivity;
import cn.ralmenex.ui.activity.ChangeUserPsdActivity;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MySettingFragment extends Fragment implements View.OnClickListener{
	private MineFragmentCallback mMineFragmentCallback;
	private Activity mActivity;
	private ImageView mLoadImg;
	/**
	 * Frame animation taken from mLoadImg's drawable; the layout must give that view an
	 * AnimationDrawable or the cast in initView fails.
	 */
	private AnimationDrawable anim;
	private ImageView mBackBtn;
	private ImageView mUserAvatar;
	private RelativeLayout mUserAvatarDiv;
	private TextView mUserNameView;
	private RelativeLayout mUserNameDiv;
	private RelativeLayout mUserPsdDiv;
	private TextView mUserPhoneView;
	private RelativeLayout mUserPhoneDiv;
	private MUser mUser;
	
	/**
	 * Held at class level, so it is shared by every instance of this fragment; non-null means a
	 * picked image is waiting to be uploaded.
	 */
	public static Uri mLocalImageUri = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_mine_setting, container, false);
		mActivity = getActivity();
		// Order matters: initView must find the views before initListener attaches handlers to
		// them.
		initVariable();
		initView(rootView);
		initListener();
		initData();
		return rootView;
	}

	private void initVariable() {
		
	}

	private void initView(View rootView) {
		mLoadImg = (ImageView) rootView.findViewById(R.id.mine_setting_load_anim);
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		mBackBtn = (ImageView) rootView.findViewById(R.id.mine_setting_back_btn);
		mUserAvatar = (ImageView) rootView.findViewById(R.id.user_avatar);
		mUserAvatarDiv = (RelativeLayout) rootView.findViewById(R.id.user_avatar_div);
		mUserNameView = (TextView) rootView.findViewById(R.id.user_name); 
		mUserNameDiv = (RelativeLayout) rootView.findViewById(R.id.user_name_div);
		mUserPsdDiv = (RelativeLayout) rootView.findViewById(R.id.user_psd_div);
		mUserPhoneView = (TextView) rootView.findViewById(R.id.user_phone); 
		mUserPhoneDiv = (RelativeLayout) rootView.findViewById(R.id.user_phone_div);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mUserAvatarDiv.setOnClickListener(this);
		mUserNameDiv.setOnClickListener(this);
		mUserPsdDiv.setOnClickListener(this);
		mUserPhoneDiv.setOnClickListener(this);
	}

	private void initData() {
		
	}

	@Override
	public void onResume() {
		// A picker result reaches onActivityResult before the fragment resumes, so this is where a
		// freshly picked avatar starts uploading.
		updateUser();
		super.onResume();
	}
	/**
	 * Rereads the user on each call rather than reusing the earlier mUser, so a later call shows
	 * current values.
	 */
	public void updateUser(){
		mUser = MUserManager.getInstant(mActivity).getUserInfo();
		freshView(mUser);
	}
	/**
	 * While an upload is pending, the name, phone and avatar views are not repainted. Each loader
	 * outcome clears mLocalImageUri and calls updateUser, which re-enters here and takes the else
	 * branch.
	 */
	private void freshView(MUser user) {
		if (mLocalImageUri != null) {
			showWaitImg();
			ImageLoader.getInstance().loadImage(mLocalImageUri.toString(),
					new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							//加载图片出错，默认更新
							mLocalImageUri = null;
							// Clearing the URI first makes this nested updateUser take the display
							// branch instead of loading the same image again.
							updateUser();
							hideWaitImg();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bmp) {
							// The decoded bitmap, not the URI, is handed to MUserManager, and the
							// outcome comes back through StatusCallback.
							MUserManager.getInstant(mActivity).updateUserAvatar(bmp, new StatusCallback() {
								
								@Override
								public void getStatus(int status) {
									mLocalImageUri = null;
									if(status == MUserManager.UPDATE_SUCCEED){
										GadgetUtil.showShortToastCenter(mActivity, "头像修改成功");
									}else{
										GadgetUtil.showShortToastCenter(mActivity, "头像修改失败");
									}
									// Repaints from the reread user whichever status came back,
									// and only then hides the spinner.
									updateUser();
									hideWaitImg();
								}
							});
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							//取消加载图片默认为失败（不更新头像）
							mLocalImageUri = null;
							updateUser();
							hideWaitImg();
						}
			});
		}else{
			// user is used without a null check here, so getUserInfo must return a user whenever
			// no upload is pending.
			String userAvatarUrl = GadgetUtil.getImageUrl(user.user_avatar);
			ImageLoader.getInstance().displayImage(userAvatarUrl, mUserAvatar);
			mUserNameView.setText(user.user_name);
			mUserPhoneView.setText(user.user_telephone);
		}
	}
	public void setMineFragmentCallback(MineFragmentCallback mineFragmentCallback){
		mMineFragmentCallback = mineFragmentCallback;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mine_setting_back_btn:
			backToMain();
			break;
		case R.id.user_avatar_div:
			toChangeAvatar();
			break;
		case R.id.user_name_div:
			toChangeName();
			break;
		case R.id.user_psd_div:
			toChangePsd();
			break;
		case R.id.user_phone_div:
			toChangePhone();
			break;
		default:
			break;
		}
	}
	/**
	 * Does nothing if no callback was set through setMineFragmentCallback.
	 */
	private void backToMain(){
		if(mMineFragmentCallback != null){
			mMineFragmentCallback.backToMainPage();
		}
	}
	/**
	 * Refuses while an earlier pick is still pending, so only one avatar upload runs at a time.
	 */
	private void toChangeAvatar(){
		if(mLocalImageUri != null){
			GadgetUtil.showShortToastCenter(mActivity, "同步头像中请稍等");
		}else{
			// The fragment itself starts this request, so the chosen image returns to this
			// fragment's onActivityResult.
			Intent intentPickImg = new Intent(Intent.ACTION_GET_CONTENT);
			intentPickImg.addCategory(Intent.CATEGORY_OPENABLE);
			intentPickImg.setType("image/*");
			startActivityForResult(intentPickImg, IntentConstant.IMAGE_PICKER_REQ_CODE);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){ 
		// requestCode is not compared, so any OK result sets the pending URI; the upload itself
		// starts in the following onResume.
		if (resultCode == Activity.RESULT_OK) {
			mLocalImageUri = data.getData();
		}
	}
	private void toChangeName(){
		Intent intentChangeName = new Intent(mActivity, ChangeUserNameActivity.class);
		mActivity.startActivity(intentChangeName);
	}
	private void toChangePsd(){
		Intent intentChangePsd = new Intent(mActivity, ChangeUserPsdActivity.class);
		mActivity.startActivity(intentChangePsd);
	}
	private void toChangePhone(){
		Intent intentChangePhone = new Intent(mActivity, ChangeUserPhoneActivity.class);
		mActivity.startActivity(intentChangePhone);
	}
	/**
	 * Calling stop before start restarts the frames from the beginning even if the animation was
	 * already running.
	 */
	private void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		anim.stop();
		anim.start();
	}
	private void hideWaitImg() {
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}
	
}
