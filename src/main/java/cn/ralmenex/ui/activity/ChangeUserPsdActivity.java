/*
 * Lets a signed-in user change their password using three inputs (current, new and new again),
 * each with a clear button, plus back and save buttons. Save hides the keyboard and requires both
 * new entries to be non-empty and equal. It then asks MUserManager to verify the current password,
 * and only on USER_SUCCEED does changePsd send an updated MUser to the server. When that update
 * reports UPDATE_SUCCEED, the saved login state is refreshed with the new password and the screen
 * closes. Each failure shows a centered toast and leaves the inputs as they are.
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

/**
 * 修改用户密码界面
 */
public class ChangeUserPsdActivity extends Activity implements View.OnClickListener {

    // back btn
    private ImageView mBackBtn;
    // save btn
    private TextView  mSaveBtn;
    // clear current psd
    private ImageView mClearCurrentPsdBtn;
    // clear new psd
    private ImageView mClearNewPsdBtn;
    // clear new psd 2
    private ImageView mClearNewPsdBtn2;
    
    // current psd
    private EditText  mCurrentPsdInput;
    // new psd
    private EditText  mNewPsdInput;
    // input new psd again
    private EditText  mNewPsdAgainInput;
    
    // new password
    private String newPsd = "";
    // new password again
    private String newPsdAgain = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // this layout.
        setContentView(R.layout.fragment_change_psd);
        
        // Order matters: initView fills the view fields that initListener then dereferences.
        initVariable();
        initView();
        initListener();
        initData();
    }
    
    /**
     * Initialize variables
     */
    private void initVariable() {
        
    }
    
    /**
     * Initialize layout
     */
    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.change_psd_back_btn);
        mSaveBtn = (TextView) findViewById(R.id.change_psd_save_btn);
        // Each input is paired with the clear button fetched right after it.
        mCurrentPsdInput = (EditText) findViewById(R.id.order_send_address_label);
        mClearCurrentPsdBtn = (ImageView) findViewById(R.id.change_phone_clear_1);
        mNewPsdInput = (EditText) findViewById(R.id.order_send_time_label);
        mClearNewPsdBtn = (ImageView) findViewById(R.id.change_phone_clear_2);
        mNewPsdAgainInput = (EditText) findViewById(R.id.order_ticket_name_label);
        mClearNewPsdBtn2 = (ImageView) findViewById(R.id.change_phone_clear_3);
    }
    
    /**
     * Initialize listener
     */
    private void initListener() {
        // All five buttons share this activity as listener, so onClick tells them apart by view
        // id.
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mClearCurrentPsdBtn.setOnClickListener(this);
        mClearNewPsdBtn.setOnClickListener(this);
        mClearNewPsdBtn2.setOnClickListener(this);
    }
    
    /**
     * Initialize data
     */
    private void initData() {
        
    }
    
    @Override
    public void onClick(View v) {
        // Only the ids registered in initListener reach this switch; any other id falls to default
        // and is ignored.
        switch (v.getId()) {
            case R.id.change_psd_back_btn:
                closeWin();
                break;
            case R.id.change_psd_save_btn:
                // 校验密码
                checkPsd();
                break;
            case R.id.change_phone_clear_1:
                clearCurrentPsd();
                break;
            case R.id.change_phone_clear_2:
                clearNewPsd();
                break;
            case R.id.change_phone_clear_3:
                clearNewPsd2();
                break;
            default:
                break;
        }
    }
    
    /**
     * close current window
     */
    private void closeWin() {
        finish();
    }
    
    /**
     * check psd
     */
    private void checkPsd() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard through the focused view's window token before any toast or
        // request.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // The values are kept in fields, not locals. The old-password callback gets its own copy
        // of the checked newPsd, so pressing save again before it fires cannot change it.
        newPsd = mNewPsdInput.getText().toString();
        newPsdAgain = mNewPsdAgainInput.getText().toString();
        // The empty check comes first, so new "abc" with an empty repeat shows the empty message,
        // not the mismatch one. Nothing is trimmed, so a single space counts as a password.
        if (newPsd.equals("") || newPsdAgain.equals("")) {
            GadgetUtil.showShortToastCenter(this, "新密码不能为空");
        } else {
            // The comparison is exact and case-sensitive: "Abc" and "abc" are reported as not
            // matching.
            if (!newPsd.equals(newPsdAgain)) {
                GadgetUtil.showShortToastCenter(this, "新密码不一致");
            } else {
                // The current password is read only after both new entries pass, and is sent as
                // typed, even if empty; MUserManager.checkPsd reports whether it matches.
                String currentPsd = mCurrentPsdInput.getText().toString();
                final String checkedPsd = newPsd;
                MUserManager.getInstant(this).checkPsd(currentPsd, new StatusCallback() {
                    
                    @Override
                    public void getStatus(int status) {
                        // Any status other than USER_SUCCEED is shown as a wrong current password,
                        // whatever its cause.
                        if (status == MUserManager.USER_SUCCEED) {
                            // 密码校验成功，则修改密码
                            changePsd(checkedPsd);
                        } else {
                            GadgetUtil.showShortToastCenter(ChangeUserPsdActivity.this, "原密码不正确");
                        }
                    }
                });
            }
        }
    }
    
    /**
     * change user's password
     * @param psd
     */
    private void changePsd(final String psd) {
        // getUserInfo must return a user here, since its fields are read at once. A fresh MUser
        // copies id, name, avatar and telephone from it and takes only the new password, so
        // nothing is written to currentUser.
        MUser currentUser = MUserManager.getInstant(this).getUserInfo();
        final MUser user = new MUser();
        user.user_id = currentUser.user_id;
        user.user_name = currentUser.user_name;
        user.user_password = psd;
        user.user_avatar = currentUser.user_avatar;
        user.user_telephone = currentUser.user_telephone;
        MUserManager.getInstant(this).changeUserInfoToServer(user, new StatusCallback() {
            
            @Override
            public void getStatus(int status) {
                if (status == MUserManager.UPDATE_SUCCEED) {
                    // 更新本地账户信息
                    MUserManager.getInstant(ChangeUserPsdActivity.this).saveLoginState(user, psd);
                    GadgetUtil.showShortToastCenter(ChangeUserPsdActivity.this, "密码修改成功");
                    closeWin();
                } else {
                    // On failure the screen stays open with the inputs filled, so pressing save
                    // again re-runs the current-password check as well.
                    GadgetUtil.showShortToastCenter(ChangeUserPsdActivity.this, "密码修改失败");
                }
            }
        });
    }
    
    /**
     * clear user's psd
     */
    private void clearCurrentPsd() {
        // Each clear button empties only its own input. newPsd and newPsdAgain are reread on the
        // next save, so they need no reset here.
        mCurrentPsdInput.setText("");
    }
    
    /**
     * clear user's new psd
     */
    private void clearNewPsd() {
        mNewPsdInput.setText("");
    }
    
    /**
     * clear user's new psd 2
     */
    private void clearNewPsd2() {
        mNewPsdAgainInput.setText("");
    }
}
