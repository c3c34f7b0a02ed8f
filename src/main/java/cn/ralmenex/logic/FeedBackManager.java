/*
 * Sends a user's feedback text to the server and fetches the help entries, both as web tasks whose
 * results reach the caller only through the given callback. sendFeedbackToServer reports
 * FEEDBACK_SUCCEED, FEEDBACK_FAILED or GlobalConstant.HTTP_ERROR through a StatusCallback.
 * getHelpFromServer hands the help list, or null on failure, to a ListCallback.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Help;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.HelpResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedBackManager {
	public static final int FEEDBACK_SUCCEED = 0;
	public static final int FEEDBACK_FAILED = 1;
	
	private Context mContext;
	private static FeedBackManager mFeedBackManager;

	/**
	 * Replaces the stored Context on every call, so tasks and server-error messages use the
	 * Context of the latest caller, not the first one.
	 */
	public static FeedBackManager getInManager(Context context) {
		if (mFeedBackManager == null) {
			mFeedBackManager = new FeedBackManager();
		}
		mFeedBackManager.setContext(context);
		return mFeedBackManager;
	}

	private FeedBackManager() {

	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	// 当用户提交反馈信息
	public void sendFeedbackToServer(String user_id, String message,final StatusCallback callback) {
		BaseServerResponse supplyFeedBack = new BaseServerResponse();
		List<SendEntity> sendList = new ArrayList<>();

		SendEntity userId = new SendEntity();
		userId.setParaName("user_id");
		userId.setContentBody(user_id);
		sendList.add(userId);

		SendEntity feedContent = new SendEntity();
		feedContent.setParaName("feedback_content");
		feedContent.setContentBody(message);
		sendList.add(feedContent);
		WebTask<BaseServerResponse> supplyFeedBackTask = new WebTask<BaseServerResponse>(
				mContext, UrlConstant.SEND_FEEDBACK, supplyFeedBack, sendList);
		supplyFeedBackTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

			@Override
			public void over(BaseServerResponse result) {
					if (result != null) {
						if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
							callback.getStatus(FEEDBACK_SUCCEED);
						} else {
							// A reply with a non-success status shows the error message before
							// reporting FEEDBACK_FAILED. A missing reply reports HTTP_ERROR with
							// no message.
							GadgetUtil.showServerError(mContext);
							callback.getStatus(FEEDBACK_FAILED);
						}
					} else {
						callback.getStatus(GlobalConstant.HTTP_ERROR);
					}
			}
		});
		GadgetUtil.executeTask(supplyFeedBackTask);
	}

	public void getHelpFromServer(final ListCallback<Help> callback){
		HelpResponse getHelpInfo = new HelpResponse();
		// The help request needs no parameters, so the parameter list is null.
		WebTask<HelpResponse> getHelpInfoTask = new WebTask<>(mContext, UrlConstant.GET_FEEDBACK, getHelpInfo, null);
		getHelpInfoTask.setCallBack(new WebserviceCallBack<HelpResponse>() {

			@Override
			public void over(HelpResponse result) {
				if(result != null){
					if(result.getStatus() == GlobalConstant.HTTP_SUCCEED){
						callback.setData(result.help_list);
					}else{
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				}else{
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(getHelpInfoTask);
	}
	
	
}
