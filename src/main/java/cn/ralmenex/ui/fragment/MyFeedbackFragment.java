/*
 * Lets the user type and send feedback, and shows help entries fetched from the server below the
 * form. onCreateView binds views and listeners, then initData asks FeedBackManager for the help
 * list; each returned Help becomes a title TextView followed by a content TextView in the help
 * container. Sending hides the soft keyboard and rejects blank input with a toast. Otherwise it
 * posts the trimmed text with the user id; success shows a toast and leaves through the
 * MineFragmentCallback, while failure only shows a toast and keeps the typed text.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Help;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MineFragmentCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.FeedBackManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.util.GadgetUtil;

import java.util.List;

public class MyFeedbackFragment extends Fragment implements View.OnClickListener{
    private Activity mActivity;
    private ImageView mBackBtn;
    private EditText mFeedBackInput;
    private TextView mSendFeedBackBtn;
    private MineFragmentCallback mMineFragmentCallback;
    /**
     * Container for the help views built in code; views are only appended to it, and the help list
     * is requested once per onCreateView.
     */
    private LinearLayout mHelpDiv;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_feedback,
                container, false);
        mActivity = getActivity();
        
        initVariable();
        initView(rootView);
        initListener();
        initData();
        return rootView;
    }
    
    private void initVariable(){
        
    }
    
    private void initView(View rootView){
        mBackBtn = (ImageView) rootView.findViewById(R.id.mine_feedback_back_btn);
        mFeedBackInput = (EditText) rootView.findViewById(R.id.mine_feedback_content);
        mSendFeedBackBtn = (TextView) rootView.findViewById(R.id.send_feedback);
        mHelpDiv = (LinearLayout) rootView.findViewById(R.id.help_content_div);
    }
    
    private void initListener(){
        mBackBtn.setOnClickListener(this);
        mSendFeedBackBtn.setOnClickListener(this);
    }
    
    private void initData(){
        // Help is loaded once when the view is created, not on each resume.
        updateHelp();
    }
    
    public void setMineFragmentCallback(MineFragmentCallback callback){
        this.mMineFragmentCallback = callback;
    }
    
    private void updateHelp(){
        FeedBackManager.getInManager(mActivity).getHelpFromServer(new ListCallback<Help>(){
            @Override
            public void setData(List<Help> result) {
                // A null result leaves the help area empty and shows no message. A page already
                // left is not filled.
                if(result != null && isAdded()){
                    refreshHelpView(result);
                }
            }
            
        });
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.mine_feedback_back_btn:
                backToMinePage();
                break;
            case R.id.send_feedback:
                sendFeedBack();
                break;
            default:
                break;
        }

    }
    
    private void backToMinePage(){
        if(mMineFragmentCallback != null){
            mMineFragmentCallback.backToMainPage();
        }
    }
    
    private void sendFeedBack(){
        //hide softkeyboard
        InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, in which case the keyboard is left
        // as it is.
        View focusView = mActivity.getCurrentFocus();
        if(focusView != null){
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Trimming makes whitespace-only input count as empty; for example, "   " becomes "" and
        // gets the prompt toast instead of being sent.
        String feedbackContent = mFeedBackInput.getText().toString().trim();
        if(feedbackContent==null || feedbackContent.equals("")){
            GadgetUtil.showShortToastCenter(mActivity, "请输入反馈内容");
        }
        else{
            String userId = MUserManager.getInstant(mActivity).getUserId();
            FeedBackManager.getInManager(mActivity).sendFeedbackToServer(userId, feedbackContent, new StatusCallback(){

                @Override
                public void getStatus(int status) {
                    // Only FEEDBACK_SUCCEED counts as success; any other status shows the retry
                    // toast and leaves the input in place.
                    if(status == FeedBackManager.FEEDBACK_SUCCEED){
                        onFeedbackSucceed();
                    }
                    else{
                        GadgetUtil.showShortToastCenter(mActivity, "提交失败，请稍后重试");
                    }
                }
            
            });
        }
    }

    private void onFeedbackSucceed(){
        GadgetUtil.showShortToastCenter(mActivity, "提交成功，感谢您的支持");
        // Returns to the main page through the callback; with no callback set, the toast shows and
        // the page stays open.
        backToMinePage();
    }
    
    private void refreshHelpView(List<Help> helpList){
        // Screen density, used below to turn pixel sizes back into density-independent units.
        float scaleRatio = getResources().getDisplayMetrics().density;
        for(Help help : helpList){   
            TextView titleView = new TextView(mActivity);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(llp);
            // getDimension returns pixels already scaled by density.
            float dimenPix = getResources().getDimension(R.dimen.m_btn_f);
            // Dividing by density recovers the unscaled value, which is then applied as sp so the
            // user's font-scale setting takes effect. Example: 16dp on a density-2.0 screen gives
            // 32px, then 32/2 = 16, set as 16sp.
            float dimenOriginal = dimenPix/scaleRatio;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimenOriginal);
            titleView.setTextColor(mActivity.getResources().getColor(R.color.m_title_fg));
            titleView.setText(help.help_title);
            
            TextView contentView = new TextView(mActivity);
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The pixel margin is truncated to an int; it is set above and below each content view
            // and not on the title.
            int margin = (int) mActivity.getResources().getDimension(R.dimen.help_margin);
            llp2.setMargins(0, margin, 0, margin);
            contentView.setLayoutParams(llp2);
            float dimenPix2 = getResources().getDimension(R.dimen.m_btn_f);
            float dimenOriginal2 = dimenPix2/scaleRatio;
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimenOriginal2);
            contentView.setTextColor(mActivity.getResources().getColor(R.color.m_label_fg2));
            contentView.setText(help.help_content);
            
            // The title is added before its content, so each pair stays in list order.
            mHelpDiv.addView(titleView);
            mHelpDiv.addView(contentView);
        }
    }
}
