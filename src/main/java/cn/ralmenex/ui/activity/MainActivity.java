/*
 * Hosts five tabs (home, category, search, shopping cart and mine) in one container and switches
 * between them with fragment transactions. A switch comes either from the radio-button bar or from
 * other code calling the MainActivityCallback methods. Every switch method reads and updates the
 * same state: the current tab index, the current fragment and one added flag per tab. On creation
 * the activity starts the automatic login, binds the views and then picks the first tab from
 * static flags in IntentConstant. It also provides the loading animation used by showWait and
 * hideWait, and handles the back key: two presses within two seconds end the process.
 */
package cn.ralmenex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.listener.MainActivityCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.ui.fragment.CategoryFragment;
import cn.ralmenex.ui.fragment.HomeFragment;
import cn.ralmenex.ui.fragment.MineFragment;
import cn.ralmenex.ui.fragment.SearchFragment;
import cn.ralmenex.ui.fragment.ShopcartFragment;
import cn.ralmenex.util.GadgetUtil;

/**
 * Main activity hosting the tab fragments. On creation it tries to log the
 * user in automatically.
 */
public class MainActivity extends FragmentActivity implements
		MainActivityCallback {

	/**
	 * Tab indexes of the fragments
	 */
	private static final int mHomeTabIndex = 0;
	/**
	 * Each index is compared with mCurrentTab, so the five values must stay distinct and differ
	 * from its starting value of -1.
	 */
	private static final int mCategoryTabIndex = 1;
	private static final int mSearchTabIndex = 2;
	private static final int mShopcartTabIndex = 3;
	private static final int mMineTabIndex = 4;
	/**
	 * Window in milliseconds for the second back press that exits; onKeyDown compares it with the
	 * gap since first_time.
	 */
	private static final long quit_interval = 2000;

	/**
	 * Time of the last back press that showed the quit tip. Starting at zero means the first press
	 * shows the tip, because the elapsed time far exceeds quit_interval.
	 */
	private long first_time = 0;

	private RadioGroup mTabRg;
	private RadioButton mHomeR;
	private RadioButton mCategoryR;
	private RadioButton mSearchR;
	private RadioButton mShopcartR;
	private RadioButton mMineR;
	private ImageView mLoadImg;
	private AnimationDrawable anim;

	/**
	 * Starting at -1 matches no tab index, so the first view call always runs its transaction.
	 */
	private int mCurrentTab = -1;

	/**
	 * Each field holds the instance for its tab. It is replaced whenever that tab is switched to
	 * with replacePre true, so references must be read from the field each time.
	 */
	HomeFragment mHomeFragment = new HomeFragment();
	CategoryFragment mCategoryFragment = new CategoryFragment();
	SearchFragment mSearchFragment = new SearchFragment();
	ShopcartFragment mShopcartFragment = new ShopcartFragment();
	MineFragment mMineFragment = new MineFragment();

	// Which fragment is current showing
	Fragment mCurrentFragment = null;

	// Whether each fragment has already been added [false:add; true:show]
	private boolean mHomeHasAdded = false;
	private boolean mCategoryHasAdded = false;
	private boolean mSearchHasAdded = false;
	private boolean mShopcartHasAdded = false;
	private boolean mMineHasAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before any view call, because those calls use the radio buttons it
		// binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tryToLoginAuto();
		Bundle bundle = getIntent().getExtras();
		initView(bundle);

		// Flags are checked in this order and only the first true one is acted on. Only the cart
		// and push flags are cleared here, so the same start path is not taken again on the next
		// launch.
		if (IntentConstant.PRODUCT_DETAIL_TO_SHOPCART) {
			viewShopcartFragment(bundle, true);
			IntentConstant.PRODUCT_DETAIL_TO_SHOPCART = false;
		} else if (IntentConstant.ORDER_VIEW_ADDRESS) {
			viewMineFragment(bundle, true);
		} else if (IntentConstant.ORDER_DONE_TO_MY_ORDER) {
			viewMineFragment(bundle, true);
		} else if (IntentConstant.JPUSH_TO_MAIN) {
			viewMineFragment(bundle, false);
			IntentConstant.JPUSH_TO_MAIN = false;
		} else {
			viewHomeFragment(bundle, false);
		}
	}

	@Override
	protected void onResume() {
		// The push library is told about resume and pause so its calls stay paired with the
		// activity's lifecycle.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	private void initView(final Bundle bundle) {
		mLoadImg = (ImageView) findViewById(R.id.main_load_anim);
		// The image in the layout must carry an AnimationDrawable, or this cast throws.
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		mHomeR = (RadioButton) findViewById(R.id.tab_home_rad);
		mCategoryR = (RadioButton) findViewById(R.id.tab_category_rad);
		mSearchR = (RadioButton) findViewById(R.id.tab_search_rad);
		mShopcartR = (RadioButton) findViewById(R.id.tab_shopcart_rad);
		mMineR = (RadioButton) findViewById(R.id.tab_mine_rad);
		mTabRg = (RadioGroup) findViewById(R.id.tab_bar);
		// The listener captures the start bundle, so every later tab tap passes that same bundle
		// on to the fragment it creates.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_home_rad:
					viewHomeFragment(bundle, false);
					break;
				case R.id.tab_category_rad:
					viewCategoryFragment(bundle, false);
					break;
				case R.id.tab_search_rad:
					viewSearchFragment(bundle, false);
					break;
				case R.id.tab_shopcart_rad:
					viewShopcartFragment(bundle, false);
					break;
				case R.id.tab_mine_rad:
					viewMineFragment(bundle, false);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void viewHomeFragment(Bundle bundle, boolean replacePre) {
		if (!MUserManager.getInstant(this).getLoginState()) {
			// While logged out, every switch adds a fresh instance in place of this tab's earlier
			// one and hides the current fragment, as a switch while logged in does.
			replacePre = true;
		}
		// If the current tab is not this tab now
		if (mCurrentTab != mHomeTabIndex) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// The replace path is also forced while logged out: the tab's old instance is removed,
			// and a new one gets the bundle as its arguments.
			if (replacePre) { // Add a new instance of this fragment
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mHomeHasAdded) {
					fragmentTransaction.remove(mHomeFragment);
				}
				mHomeFragment = new HomeFragment();
				mHomeFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.activity_body, mHomeFragment);
			} else { // Add current fragment using show and hide
				// Hide current fragment
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				// Show this fragment
				if (mHomeHasAdded) {
					// A tab added before keeps its fragment and view state. It is only shown
					// again, and its arguments are not set a second time.
					fragmentTransaction.show(mHomeFragment);
				} else { // Add this fragment
					mHomeFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.activity_body, mHomeFragment);
				}
			}
			fragmentTransaction.commit();
			// Notify this change
			mCurrentTab = mHomeTabIndex;
			mCurrentFragment = mHomeFragment;

			// Update flag
			mHomeHasAdded = true;

			// Checking the button keeps the tab bar in step when the switch came from code rather
			// than a tap.
			mHomeR.setChecked(true);
		}
	}

	@Override
	public void viewCategoryFragment(Bundle bundle, boolean replacePre) {
		// The category switch runs the same steps as the home tab, with its own fields and flag.
		if (!MUserManager.getInstant(this).getLoginState()) {
			replacePre = true;
		}
		if (mCurrentTab != mCategoryTabIndex) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			if (replacePre) {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mCategoryHasAdded) {
					fragmentTransaction.remove(mCategoryFragment);
				}
				mCategoryFragment = new CategoryFragment();
				mCategoryFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.activity_body, mCategoryFragment);
			} else {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mCategoryHasAdded) {
					fragmentTransaction.show(mCategoryFragment);
				} else {
					mCategoryFragment.setArguments(bundle);
					fragmentTransaction
							.add(R.id.activity_body, mCategoryFragment);
				}
			}
			fragmentTransaction.commit();
			// Notify this change
			mCurrentTab = mCategoryTabIndex;
			mCurrentFragment = mCategoryFragment;
			// Update flag
			mCategoryHasAdded = true;

			mCategoryR.setChecked(true);
		}
	}

	@Override
	public void viewSearchFragment(Bundle bundle, boolean replacePre) {
		// The search switch works like the other tabs. When logged out it always swaps in a new
		// SearchFragment.
		if (!MUserManager.getInstant(this).getLoginState()) {
			replacePre = true;
		}
		// If the current tab is not this tab now
		if (mCurrentTab != mSearchTabIndex) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			if (replacePre) {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mSearchHasAdded) {
					fragmentTransaction.remove(mSearchFragment);
				}
				mSearchFragment = new SearchFragment();
				mSearchFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.activity_body, mSearchFragment);
			} else {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mSearchHasAdded) {
					fragmentTransaction.show(mSearchFragment);
				} else {
					mSearchFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.activity_body, mSearchFragment);
				}
			}
			fragmentTransaction.commit();
			// Notify this change
			mCurrentTab = mSearchTabIndex;
			mCurrentFragment = mSearchFragment;
			// Update flag
			mSearchHasAdded = true;

			mSearchR.setChecked(true);
		}
	}

	@Override
	public void viewShopcartFragment(Bundle bundle, boolean replacePre) {
		if (!MUserManager.getInstant(this).getLoginState()) {
			replacePre = true;
		}
		// Check whether is the same as current
		if (mCurrentTab != mShopcartTabIndex) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			if (replacePre) {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mShopcartHasAdded) {
					fragmentTransaction.remove(mShopcartFragment);
				}
				mShopcartFragment = new ShopcartFragment();
				mShopcartFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.activity_body, mShopcartFragment);
			} else {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}

				// Show the shopcart fragment
				if (mShopcartHasAdded) {
					fragmentTransaction.show(mShopcartFragment);
				} else {
					mShopcartFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.activity_body,
							mShopcartFragment);
				}
			}
			fragmentTransaction.commit();

			mCurrentTab = mShopcartTabIndex;
			mCurrentFragment = mShopcartFragment;

			// Update flag
			mShopcartHasAdded = true;

			mShopcartR.setChecked(true);
		}
	}

	@Override
	public void viewMineFragment(Bundle bundle, boolean replacePre) {
		// When logged out, every switch to mine creates a new MineFragment. Otherwise the push
		// path in onCreate shows the kept instance.
		if (!MUserManager.getInstant(this).getLoginState()) {
			replacePre = true;
		}
		if (mCurrentTab != mMineTabIndex) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			if (replacePre) {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mMineHasAdded) {
					fragmentTransaction.remove(mMineFragment);
				}
				mMineFragment = new MineFragment();
				mMineFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.activity_body, mMineFragment);
			} else {
				if (mCurrentFragment != null) {
					fragmentTransaction.hide(mCurrentFragment);
				}
				if (mMineHasAdded) {
					fragmentTransaction.show(mMineFragment);
				} else {
					mMineFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.activity_body, mMineFragment);
				}
			}
			fragmentTransaction.commit();
			// Notify this change
			mCurrentTab = mMineTabIndex;
			mCurrentFragment = mMineFragment;
			// Update flag
			mMineHasAdded = true;

			mMineR.setChecked(true);
		}
	}

	private void tryToLoginAuto() {
		// This only starts the login through the user manager. The view calls that follow read its
		// login state.
		MUserManager.getInstant(this).tryToLoginAuto();
	}

	private void showWaitImg() {
		mLoadImg.setVisibility(View.VISIBLE);
		// The animation is stopped before it starts, because start does nothing on an animation
		// that is already running. This way each call begins it again.
		anim.stop();
		anim.start();
	}

	private void hideWaitImg() {
		// The animation is stopped as well as hidden, so it does not keep running while it cannot
		// be seen.
		anim.stop();
		mLoadImg.setVisibility(View.GONE);
	}

	/******************* Callback of the activity *********************/

	@Override
	public void finishOrderPickAddress() {
		// The flag is cleared before finishing, so the next start of this activity does not go
		// down the pick-address path again.
		IntentConstant.ORDER_VIEW_ADDRESS = false;
		finish();
	}

	/******************* Event handler of the activity *********************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;

		// Only the first back event of a press is handled here. Held-key repeats and other keys go
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (IntentConstant.ORDER_VIEW_ADDRESS) {
				finishOrderPickAddress();
			} else if (mCurrentTab == mMineTabIndex
					&& mMineFragment.backToMainPage()) {
				// Do nothing
			} else {
				long second_time = System.currentTimeMillis();
				// Example: a press at 10000 ms with first_time 0 gives a gap of 10000, so the tip
				// shows and first_time becomes 10000. The next press at 11500 gives a gap of 1500,
				// which is not above 2000, so it exits. A gap of exactly 2000 also exits.
				if ((second_time - first_time) > quit_interval) {
					Context context = getBaseContext();
					String tipMsg = context.getString(R.string.double_click_quit);
					GadgetUtil.showShortToastCenter(context, tipMsg);
					first_time = second_time;
				} else {
					System.exit(0);
				}
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		// Returning true for handled back presses keeps the default back behaviour from also
		// finishing the activity.
		return retValue;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handed to the fragment of the tab shown before the activity's own
		// handling runs.
		mCurrentFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showWait() {
		// showWait and hideWait give fragments access to the activity's loading animation through
		// the callback interface.
		showWaitImg();
	}

	@Override
	public void hideWait() {
		hideWaitImg();
	}

}
