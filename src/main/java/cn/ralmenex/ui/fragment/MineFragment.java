/*
 * Hosts the user's personal page: a header with avatar, name and points, plus entries that each
 * open a child fragment inside an embedded container. An integer page index in mCurrentFragment
 * drives the display. setCurrentPage stores the index, and refreshView then either hides the
 * container for the main page or replaces its contents with a new child fragment. Children call
 * back through the MineFragmentCallback methods implemented here. Those methods either return to
 * the main page or forward to the host activity's MainActivityCallback, so onAttach must have
 * succeeded before any child acts.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.listener.MainActivityCallback;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ThirdPlatformManager;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MineFragment extends Fragment implements View.OnClickListener, MineFragmentCallback {
	/**
	 * Page indexes held in mCurrentFragment; refreshView maps each of the seven to one display
	 * method, and any other value changes nothing.
	 */
	private static final int MAIN_FRAGMENT = 0;
	private static final int ORDER_FRAGMENT = 1;
	private static final int COLLECT_FRAGMENT = 2;
	private static final int ADDRESS_FRAGMENT = 3;
	private static final int FEEDBACK_FRAGMENT = 4;
	private static final int SETTING_FRAGMENT = 5;
	private static final int SYS_MSG_FRAGMENT = 6;

	private Activity mActivity;

	private Bundle mBundle;

	/**
	 * Starts as an empty model and is replaced from MUserManager on resume or on return to the
	 * main page, but only while a user is logged in.
	 */
	private MUser mUser = new MUser();

	/**
	 * Starts on the main page. As an instance field it keeps its value if onCreateView runs again
	 * on the same instance, so a recreated view reopens the last page.
	 */
	private int mCurrentFragment = MAIN_FRAGMENT;

	// View
	private ImageView mSysMsgBtn;
	private RelativeLayout mOrderBtn;
	private RelativeLayout mCollectionBtn;
	private RelativeLayout mAddressBtn;
	private RelativeLayout mFeedbackBtn;
	private ImageView mSettingBtn;
	private TextView mLogoutBtn;

	private ImageView mUserAvatarImg;
	private TextView mUserNameView;
	private TextView mUserScoreView;

	/**
	 * Holds the child fragment for every non-main page; it is hidden while the main page shows.
	 */
	private FrameLayout mFragmentContainer;

	private MainActivityCallback mMainActivityCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

		mActivity = getActivity();

		initVariable();

		initView(rootView);

		initListener();

		// Cross-screen flags pick the opening page. ORDER_VIEW_ADDRESS opens the address list and
		// is left set, because MyAddressFragment reads it to enter order-picking mode.
		// ORDER_DONE_TO_MY_ORDER opens the order list and is cleared here, so it applies only
		// once.
		if (IntentConstant.ORDER_VIEW_ADDRESS) {
			setCurrentPage(ADDRESS_FRAGMENT);
		} else if (IntentConstant.ORDER_DONE_TO_MY_ORDER) {
			setCurrentPage(ORDER_FRAGMENT);
			IntentConstant.ORDER_DONE_TO_MY_ORDER = false;
		}

		// Shows the page for the current index; on a first view with neither flag set, this is the
		// main page.
		refreshView();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The cast throws ClassCastException for a host that lacks MainActivityCallback; the
			// rethrow only adds the activity to the message.
			mMainActivityCallback = (MainActivityCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
		}
	}

	private void initVariable() {
		// May be null when no arguments were set; it is passed unchanged to every child fragment.
		mBundle = getArguments();
	}

	private void initView(View rootView) {
		mUserAvatarImg = (ImageView) rootView.findViewById(R.id.user_avatar);
		mUserNameView = (TextView) rootView.findViewById(R.id.user_name);
		mUserScoreView = (TextView) rootView.findViewById(R.id.user_score);

		mSysMsgBtn = (ImageView) rootView.findViewById(R.id.mine_sys_msg_btn);
		mSettingBtn = (ImageView) rootView.findViewById(R.id.setting_btn);
		mLogoutBtn = (TextView) rootView.findViewById(R.id.logout_btn);
		mOrderBtn = (RelativeLayout) rootView.findViewById(R.id.mine_order_div);
		mCollectionBtn = (RelativeLayout) rootView.findViewById(R.id.mine_collect_div);
		mAddressBtn = (RelativeLayout) rootView.findViewById(R.id.mine_address_div);
		mFeedbackBtn = (RelativeLayout) rootView.findViewById(R.id.mine_feedback_div);
		mFragmentContainer = (FrameLayout) rootView.findViewById(R.id.mine_fragment_container);
	}

	private void initListener() {
		mSysMsgBtn.setOnClickListener(this);
		mOrderBtn.setOnClickListener(this);
		mCollectionBtn.setOnClickListener(this);
		mAddressBtn.setOnClickListener(this);
		mFeedbackBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
	}

	/**
	 * Every non-main case builds a new child fragment, so switching pages discards the previous
	 * child's state.
	 */
	private void refreshView() {
		switch (mCurrentFragment) {
		case MAIN_FRAGMENT:
			viewMainPage();
			break;
		case ORDER_FRAGMENT:
			viewMyOrder(mBundle);
			break;
		case COLLECT_FRAGMENT:
			viewMyCollection(mBundle);
			break;
		case ADDRESS_FRAGMENT:
			viewMyAddress(mBundle);
			break;
		case FEEDBACK_FRAGMENT:
			viewMyFeedBack(mBundle);
			break;
		case SETTING_FRAGMENT:
			viewMySetting(mBundle);
			break;
		case SYS_MSG_FRAGMENT:
			viewSysMsgView(mBundle);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// User info is reloaded only while the main page shows; child pages leave the header
		// untouched until backToMainPage refreshes it.
		if (mCurrentFragment == MAIN_FRAGMENT) {
			MUserManager userManager = MUserManager.getInstant(mActivity);

			if (userManager.isLogin()) {
				mUser = MUserManager.getInstant(mActivity).getUserInfo();
				refreshUserMsg();
			}

		}
	}

	/**
	 * Builds the full avatar URL from the stored value and loads it with Universal Image Loader,
	 * caching in memory and on disk and fading in over 500 ms. The default avatar shows while
	 * loading, for an empty URI and on failure.
	 */
	private void refreshUserMsg() {
		final String fullAvatarUrl = GadgetUtil.getImageUrl(mUser.user_avatar);

		final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		ImageLoader.getInstance().displayImage(fullAvatarUrl, mUserAvatarImg, options);

		mUserNameView.setText(mUser.user_name);
		mUserScoreView.setText(mUser.bonus_points);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_sys_msg_btn:
			// Navigation entries act only from the main page, so a click that arrives while a
			// child page shows is ignored; logout has no such guard.
			if (mCurrentFragment == MAIN_FRAGMENT) {
				setCurrentPage(SYS_MSG_FRAGMENT);
			}
			break;
		case R.id.setting_btn:
			if (mCurrentFragment == MAIN_FRAGMENT) {
				setCurrentPage(SETTING_FRAGMENT);
			}
			break;
		case R.id.mine_order_div:
			if (mCurrentFragment == MAIN_FRAGMENT) {
				setCurrentPage(ORDER_FRAGMENT);
			}
			break;
		case R.id.mine_collect_div:
			if (mCurrentFragment == MAIN_FRAGMENT) {
				setCurrentPage(COLLECT_FRAGMENT);
			}
			break;
		case R.id.mine_address_div:
			if (mCurrentFragment == MAIN_FRAGMENT) {
				setCurrentPage(ADDRESS_FRAGMENT);
			}
			break;
		case R.id.mine_feedback_div:
			if (mCurrentFragment == MAIN_FRAGMENT) {
				setCurrentPage(FEEDBACK_FRAGMENT);
			}
			break;
		case R.id.logout_btn:
			logout();
			break;
		}
	}

	/**
	 * The index must be stored before refreshView runs, because refreshView reads
	 * mCurrentFragment, not the argument.
	 */
	private void setCurrentPage(int pageIndex) {
		mCurrentFragment = pageIndex;
		refreshView();
	}

	/**
	 * Only hides the container; the last child fragment stays attached behind it until the next
	 * page replaces it.
	 */
	private void viewMainPage() {
		mFragmentContainer.setVisibility(View.GONE);
	}

	/**
	 * Each view method follows the same steps: create the child, give it this fragment as its
	 * callback and mBundle as its arguments, replace the container's contents, then show the
	 * container. The callback has to be set before commit because a child can use it in its own
	 * lifecycle; MyAddressFragment, for example, calls it from onResume.
	 */
	private void viewMyOrder(Bundle bundle) {
		MyOrderFragment myOrderFragment = new MyOrderFragment();
		myOrderFragment.setMineFragmentCallback(this);
		myOrderFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mine_fragment_container, myOrderFragment);
		fragmentTransaction.commit();

		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	private void viewMyCollection(Bundle bundle) {
		MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
		myCollectionFragment.setMineFragmentCallback(this);
		myCollectionFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mine_fragment_container, myCollectionFragment);
		fragmentTransaction.commit();

		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	private void viewMyAddress(Bundle bundle) {
		MyAddressFragment myAddressFragment = new MyAddressFragment();
		myAddressFragment.setMineFragmentCallback(this);
		myAddressFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mine_fragment_container, myAddressFragment);
		fragmentTransaction.commit();

		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	private void viewMyFeedBack(Bundle bundle) {
		MyFeedbackFragment myFeedbackFragment = new MyFeedbackFragment();
		myFeedbackFragment.setMineFragmentCallback(this);
		myFeedbackFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mine_fragment_container, myFeedbackFragment);
		fragmentTransaction.commit();

		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	private void viewMySetting(Bundle bundle) {
		MySettingFragment mySettingFragment = new MySettingFragment();
		mySettingFragment.setMineFragmentCallback(this);
		mySettingFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mine_fragment_container, mySettingFragment);
		fragmentTransaction.commit();

		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	private void viewSysMsgView(Bundle bundle) {
		MyNoticeFragment mySysMsgFragment = new MyNoticeFragment();
		mySysMsgFragment.setMineFragmentCallback(this);
		mySysMsgFragment.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mine_fragment_container, mySysMsgFragment);
		fragmentTransaction.commit();

		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the local session and any third-party login, then starts MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing MainActivity in the task are
	 * finished.
	 */
	private void logout() {
		MUserManager.getInstant(mActivity).logout();
		ThirdPlatformManager.getInstant(mActivity).logoutThird();

		Intent intentToMain = new Intent(mActivity, MainActivity.class);
		intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentToMain);
	}

	@Override
	public boolean backToMainPage() {
		// Returns true only when a user is logged in and a child page was showing; in that case
		// the header is refreshed from MUserManager before switching back. Returns false when
		// logged out or already on the main page, so the caller knows nothing was done.
		boolean isBackToMain = false;

		MUserManager userManager = MUserManager.getInstant(mActivity);

		if (userManager.isLogin()) {
			if (mCurrentFragment != MAIN_FRAGMENT) {
				mUser = MUserManager.getInstant(mActivity).getUserInfo();
				refreshUserMsg();
				setCurrentPage(MAIN_FRAGMENT);
				isBackToMain = true;
			}

		}

		return isBackToMain;
	}

	// aquire from child fragment
	@Override
	public void gotoShopcart() {
		// These callbacks pass child requests straight to the host activity; gotoShopcart also
		// passes this fragment's arguments and the flag true.
		mMainActivityCallback.viewShopcartFragment(mBundle, true);
	}

	@Override
	public void finishOrderPickAddress() {
		mMainActivityCallback.finishOrderPickAddress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Delivers the result first to the child currently in the container, then runs the default
		// handling.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mine_fragment_container);
		fragment.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showWait() {
		mMainActivityCallback.showWait();
	}

	@Override
	public void hideWait() {
		mMainActivityCallback.hideWait();
	}
}
