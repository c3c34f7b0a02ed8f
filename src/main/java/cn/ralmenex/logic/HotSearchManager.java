/*
 * Combines the local search history, kept through DatabaseManager, with the popular keywords
 * served by the web service. The local methods query the database before they return, so
 * getLocalSearchList calls its callback before returning to its caller. getHotKeywordsFromServer
 * delivers its list, or null on failure, through a WebTask callback.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.data.provider.DatabaseManager;
import cn.ralmenex.entity.model.SearchWord;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.HotSearchResponse;

import java.util.List;

public class HotSearchManager {
	private static HotSearchManager mHotSearchManager;
	private Context mContext;

	public static HotSearchManager getInstantContext(Context context) {
		if (mHotSearchManager == null) {
			mHotSearchManager = new HotSearchManager(context);
		}
		return mHotSearchManager;
	}

	private HotSearchManager(Context context) {
		this.mContext = context;
	}

	public void updateLocalSearchWord(String keyword) {
		// Passes the current time in milliseconds along with the keyword to updateSearchKeyword.
		DatabaseManager.getInstance(mContext).updateSearchKeyword(keyword,
				System.currentTimeMillis());
	}

	public void getLocalSearchList(ListCallback<SearchWord> callback) {
		List<SearchWord> searchwords = DatabaseManager.getInstance(mContext)
				.getSearchWords();
		callback.setData(searchwords);
	}

	public boolean clearLocalSearch() {
		// Returns the boolean that DatabaseManager reports for clearing the stored keywords.
		return DatabaseManager.getInstance(mContext).clearSearchKeyword();
	}

	public void getHotKeywordsFromServer(final ListCallback<SearchWord> callback) {
		HotSearchResponse getHotKeywords = new HotSearchResponse();
		WebTask<HotSearchResponse> getHotKeywordsTask = new WebTask<HotSearchResponse>(
				mContext, UrlConstant.GET_HOT_SEARCH, getHotKeywords, null);
		getHotKeywordsTask.setCallBack(new WebserviceCallBack<HotSearchResponse>() {

			@Override
			public void over(HotSearchResponse result) {
					if(result != null){
						if(result.getStatus() == GlobalConstant.HTTP_SUCCEED ){
							List<SearchWord> hotKeywords = result.popular_search_list;
							callback.setData(hotKeywords);
						}else{
							GadgetUtil.showServerError(mContext);
							callback.setData(null);
						}
					}else{
						callback.setData(null);
					}
			}
		});
		GadgetUtil.executeTask(getHotKeywordsTask);
	}
}
