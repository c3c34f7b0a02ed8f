/*
 * Loads notices for a user from the server and hands the list to a ListCallback. One shared
 * instance is kept, and each getInstant call replaces its context with the given one, so requests
 * and error toasts use the context of the latest caller.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Notice;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.NoticeResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeManager {

	private static NoticeManager mNoticeManager;

	public static int SYS_MSG_SUCCEED = 0;
	public static int SYS_MSG_FAILED = 1;

	private Context mContext;

	public static NoticeManager getInstant(Context context) {
		if (mNoticeManager == null) {
			mNoticeManager = new NoticeManager();
		}
		mNoticeManager.setContext(context);
		return mNoticeManager;
	}

	private NoticeManager() {

	}

	private void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The callback receives result.notice_list on success and null otherwise. A server failure
	 * also shows an error toast while a missing response is silent, but both look the same to the
	 * caller.
	 */
	public void getNoticeFromServer(String userId,
			final ListCallback<Notice> callback) {
		NoticeResponse noticeResponse = new NoticeResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity userIdEntity = new SendEntity();
		userIdEntity.setParaName("user_id");
		userIdEntity.setContentBody(userId);
		entities.add(userIdEntity);

		WebTask<NoticeResponse> webTask = new WebTask<NoticeResponse>(
				mContext, UrlConstant.GET_NOTICE, noticeResponse, entities);

		webTask.setCallBack(new WebserviceCallBack<NoticeResponse>() {

			@Override
			public void over(NoticeResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						List<Notice> noticeList = result.notice_list;
						callback.setData(noticeList);
					} else {
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				} else {
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

}
