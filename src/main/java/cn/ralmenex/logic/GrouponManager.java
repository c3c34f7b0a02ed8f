/*
 * Fetches the groupon list from the web service, with no request parameters, and hands it to a
 * ListCallback. The instance keeps its first Context. The callback gets null on a missing reply or
 * a non-success status, and only the latter shows the server-error message.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.model.Groupon;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.GrouponResponse;

import java.util.List;

public class GrouponManager {

	private Context mContext;
	private static GrouponManager mGrouponManager;
	
	/**
	 * Only the Context from the first call is kept; Contexts passed on later calls are ignored.
	 */
	public static GrouponManager getInstantContext(Context context){
		if(mGrouponManager == null){
			mGrouponManager = new GrouponManager(context);
		}
		return mGrouponManager;
	}
	
	private GrouponManager(Context context){
		this.mContext = context;
	}
	
	public void getGrouponsFromServer(final ListCallback<Groupon> callback){
		GrouponResponse getGrouponList = new GrouponResponse();
		WebTask<GrouponResponse> getGrouponListTask = new WebTask<GrouponResponse>(mContext, UrlConstant.GET_GROUPONS, getGrouponList, null);
		getGrouponListTask.setCallBack(new WebserviceCallBack<GrouponResponse>() {

			@Override
			public void over(GrouponResponse result) {
				if(result != null){
					if(result.getStatus() == GlobalConstant.HTTP_SUCCEED ){
						List<Groupon> grouponList = result.groupon_list;
						callback.setData(grouponList);
					}else{
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				}else{
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(getGrouponListTask);
	}
	
	
}
