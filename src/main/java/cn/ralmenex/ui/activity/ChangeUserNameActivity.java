/*
 * Screen for changing the logged-in user's nickname. onCreate binds the views and pre-fills the
 * input with the current name from MUserManager. Saving rejects a blank or unchanged name, hides
 * the keyboard, and sends changeUserInfoToServer a new MUser that copies the current user except
 * for the name. The screen closes only when the server reports UPDATE_SUCCEED.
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
import cn.ralmenex.util.GadgetUtil;

public class ChangeUserNameActivity extends Activity implements View.OnClickListener {

	private ImageView mBackBtn;
	private EditText mUserNameInput;
	private ImageView mClearBtn;
	private TextView mSaveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_change_user_name);

		initVariable();
		initView();
		initListener();
		refreshView();
	}

	private void initVariable() {

	}

	private void initView() {
		mBackBtn = (ImageView) this.findViewById(R.id.change_user_name_back_btn);
		mUserNameInput = (EditText) this.findViewById(R.id.new_user_name);
		mClearBtn = (ImageView) this.findViewById(R.id.change_user_clear);
		mSaveBtn = (TextView) this.findViewById(R.id.change_user_name_save_btn);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
	}

	/**
	 * Pre-fills the input so the user edits the existing name; saveName later compares against the
	 * stored user info, not against this text.
	 */
	private void refreshView() {
		String userName = MUserManager.getInstant(this).getUserName();
		mUserNameInput.setText(userName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_user_name_back_btn:
			closeWin();
			break;
		case R.id.change_user_name_save_btn:
			saveName();
			break;
		case R.id.change_user_clear:
			clearName();
			break;
		default:
			break;
		}
	}

	/**
	 * Only empties the field; nothing is sent until save is pressed.
	 */
	private void clearName() {
		mUserNameInput.setText("");
	}

	private void closeWin() {
		this.finish();
	}

	/**
	 * The name is trimmed before checking, so "  Tom  " is saved as "Tom", and input made only of
	 * spaces counts as empty.
	 */
	private void saveName() {
		String newUserName = mUserNameInput.getText().toString().trim();
		if (newUserName == null || newUserName.equals("")) {
			GadgetUtil.showShortToastCenter(this, "昵称不能为空");
			return;
		}

		MUser currentUser = MUserManager.getInstant(this).getUserInfo();
		// A name identical to the stored one shows a toast and stops here, so no request is sent
		// for a no-op change.
		if (newUserName.equals(currentUser.user_name)) {
			GadgetUtil.showShortToastCenter(this, "昵称没有修改");
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// A fresh MUser carries the id, avatar and phone copied from the current user and the new
		// name. The password is sent as an empty string.
		MUser newUser = new MUser();
		newUser.user_id = currentUser.user_id;
		newUser.user_password = "";
		newUser.user_name = newUserName;
		newUser.user_avatar = currentUser.user_avatar;
		newUser.user_telephone = currentUser.user_telephone;
		MUserManager.getInstant(this).changeUserInfoToServer(newUser,
				new StatusCallback() {

					@Override
					public void getStatus(int status) {
						// Any status other than UPDATE_SUCCEED keeps the screen open with the
						// typed name, after a failure toast.
						if (status == MUserManager.UPDATE_SUCCEED) {
							GadgetUtil.showShortToastCenter(
									ChangeUserNameActivity.this, "修改成功");
							closeWin();
						} else {
							GadgetUtil.showShortToastCenter(
									ChangeUserNameActivity.this, "修改失败");
						}
					}
				});
	}
}
