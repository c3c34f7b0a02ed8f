/*
 * One-off request task that reports through a WebserviceCallBack instead of through subclassing.
 * onPreExecute checks the network on the UI thread and shows an error toast when it is down;
 * doInBackground then skips the request and clears the response. Otherwise doInBackground fetches
 * the reply and parses it into the class of the passed response. onPostExecute hands the result to
 * the callback if one was set.
 */
package cn.ralmenex.webserivice.processor;

import android.content.Context;
import android.os.AsyncTask;

import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.util.NetworkUtil;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webservice.http.WebServiceManager;

import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;

public class WebTask<T extends BaseServerResponse> extends AsyncTask<Void, Void, Void> {
	private boolean mIsNetworkAvailable = true;
	private WebserviceCallBack<T> mWebserviceCallBack;			//注册完成执行的方法。
	private Context mContext;
	private UrlConstant mUrlConstant;
	private T mResponse  = null;
	private List<SendEntity> mEntities = null;
	private MultipartEntity mMultipartEntity = null;

	public WebTask(Context context, UrlConstant urlConstant, 
			T baseResponse, List<SendEntity> entities) {
		this(context,urlConstant,baseResponse,entities,null);
	}
	
	public WebTask(Context context, UrlConstant urlConstant, 
			T baseResponse, List<SendEntity> entities,MultipartEntity multipartEntity) {
		mContext = context;
		mUrlConstant = urlConstant;
		mResponse = baseResponse;
		mEntities = entities;
		mMultipartEntity = multipartEntity;
	}

	//根据返回状态选择是否显示。
	public void setCallBack(WebserviceCallBack<T> webserviceCallBack) {
		this.mWebserviceCallBack = webserviceCallBack;
	}

	@Override
	protected void onPreExecute() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			mIsNetworkAvailable = false;
            GadgetUtil.showNetWorkError(mContext);
		} else {
			mIsNetworkAvailable = true;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Void... arg0) {
		if (!mIsNetworkAvailable) {
			// With no network, the callback receives null.
			mResponse = null;
		} else {
			try {
				mResponse = (T) WebServiceManager.getServerResponse(mUrlConstant,mMultipartEntity,
						mEntities, mResponse.getClass());
			} catch (Exception e) {
				// On an exception mResponse is not reassigned, so the callback gets the original
				// instance passed to the constructor rather than null.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mWebserviceCallBack != null)
			mWebserviceCallBack.over(mResponse);
	}
}
