/*
 * Lets the user type a keyword, or pick one from a history list or a hot list, and opens the
 * product results screen with it. mCurrentTab decides which list fills the shared adapter. History
 * comes from HotSearchManager's local store, hot words come from the server, and a null server
 * result falls back to the history tab. Typed keywords are also saved to history, but tapped ones
 * are not. The list reloads on every resume and on each tab tap.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.SearchWord;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.logic.HotSearchManager;
import cn.ralmenex.ui.activity.ProductByConditionActivity;
import cn.ralmenex.ui.adapter.SearchKeywordsAdapter;
import cn.ralmenex.util.GadgetUtil;

import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private EditText mSearchInput;
	private TextView mSearchBarHistoryBtn;
	private TextView mSearchBarHotBtn;
	private TextView mClearHistoryBtn;
	private ListView mSearchListView;
	/**
	 * Starts on history and is changed only by changeTab, which stores one of the two constants
	 * below.
	 */
	private int mCurrentTab = HISTORY_TAB;
	public static final int HISTORY_TAB = 1;
	public static final int HOT_TAB = 2;
	private SearchKeywordsAdapter mSearchKeywordsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_search, container,
				false);
		mActivity = this.getActivity();
		initVariable();
		initView(rootView);
		initListener();
		initData();
		return rootView;
	}

	private void initVariable() {
		// Built before initView so the list view can be given it; the adapter also receives this
		// fragment.
		mSearchKeywordsAdapter = new SearchKeywordsAdapter(mActivity, this);
	}

	private void initView(View rootView) {
		mSearchInput = (EditText) rootView
				.findViewById(R.id.search_keyword_input);
		mSearchBarHistoryBtn = (TextView) rootView
				.findViewById(R.id.search_history_btn);
		mSearchBarHotBtn = (TextView) rootView.findViewById(R.id.hot_search_btn);
		mSearchListView = (ListView) rootView
				.findViewById(R.id.search_keyword_container);
		mSearchListView.setAdapter(mSearchKeywordsAdapter);
		mClearHistoryBtn = (TextView) rootView.findViewById(R.id.clear_search_history_btn);
	}

	private void initListener() {
		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires for the keyboard's search action or an Enter key event; event is null for
				// plain editor actions, which is why the check guards it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyWord = mSearchInput.getText().toString().trim();
					if(TextUtils.isEmpty(keyWord)){
						GadgetUtil.showShortToastCenter(mActivity, "请输入关键字！");
						// Returning true marks the action handled, and no search starts for blank
						// or all-space input.
						return true;
					}
					showSearchResult(keyWord);
					// Saved to history only after the results screen has been started.
					HotSearchManager.getInstantContext(mActivity).updateLocalSearchWord(keyWord);
				}
				// Returns false even after a search, so the action is reported as unhandled.
				return false;
			}
		});
		mSearchBarHistoryBtn.setOnClickListener(this);
		mSearchBarHotBtn.setOnClickListener(this);
		mClearHistoryBtn.setOnClickListener(this);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the adapter tagging each row view with its KeywordViewHolder; both
				// tabs read the word from popular_search_word.
				SearchKeywordsAdapter.KeywordViewHolder keywordViewHolder = (SearchKeywordsAdapter.KeywordViewHolder) view
						.getTag();
				SearchWord searchWord = keywordViewHolder.mSearchWord;
				String keyWord = searchWord.popular_search_word;
				showSearchResult(keyWord);
			}
		});
	}

	private void initData() {

	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Reloads after super so the list reflects history saved by searches made while another
		// screen was open.
		toRefreshListView();
	}
	/**
	 * 跳到产品搜索的activity
	 * @param keyWord
	 */
	private void showSearchResult(String keyWord){
		Intent intentSearchResult = new Intent(
				mActivity,
				ProductByConditionActivity.class);
		intentSearchResult.putExtra("keyword", keyWord);
		mActivity.startActivity(intentSearchResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_history_btn:
			changeTab(HISTORY_TAB);
			toRefreshListView();
			break;
		case R.id.hot_search_btn:
			changeTab(HOT_TAB);
			toRefreshListView();
			break;
		case R.id.clear_search_history_btn:
			clearHistory();
			break;

		default:
			break;
		}
	}

	/**
	 * 切换搜索历史和热门搜索
	 * 
	 * @param tabId
	 */
	private void changeTab(int tabId) {
		// The chosen tab gets the flat background colour and the other gets a rounded border, and
		// the clear button is shown only on history. Any other tabId changes nothing.
		if (tabId == HISTORY_TAB) {
			mSearchBarHistoryBtn.setBackgroundColor(getResources().getColor(
					R.color.goods_category_btn_bg));
			mSearchBarHotBtn
					.setBackgroundResource(R.drawable.border_corner_r);
			mClearHistoryBtn.setVisibility(View.VISIBLE);
			mCurrentTab = HISTORY_TAB;
		} else if (tabId == HOT_TAB) {
			mSearchBarHistoryBtn
					.setBackgroundResource(R.drawable.border_corner_l);
			mSearchBarHotBtn.setBackgroundColor(getResources().getColor(
					R.color.goods_category_btn_bg));
			mClearHistoryBtn.setVisibility(View.GONE);
			mCurrentTab = HOT_TAB;
		}
	}
	/**
	 * 根据当前的所选的栏目，刷新到不同的item列表
	 */
	private void toRefreshListView(){
		if (mCurrentTab == HISTORY_TAB) {
			updateHistoryKeyword();
		} else if (mCurrentTab == HOT_TAB) {
			updateHotKeywords();
		}
	}
	/**
	 * 更新读取历史搜索
	 */
	private void updateHistoryKeyword(){
		HotSearchManager
		.getInstantContext(mActivity).getLocalSearchList(
				new ListCallback<SearchWord>() {

					@Override
					public void setData(List<SearchWord> result) {
						// A null history result leaves the current list items unchanged.
						if (result != null) {
							refreshListView(result);
						}
					}
				});
	}
	
	/**
	 * 执行清空缓存并刷新lisview
	 */
	private void clearHistory(){
		// The list reloads only when clearing reports success; otherwise only the failure toast is
		// shown.
		if(HotSearchManager.getInstantContext(mActivity).clearLocalSearch()){
			updateHistoryKeyword();
			GadgetUtil.showShortToastCenter(mActivity, "清除成功");
		}else{
			GadgetUtil.showShortToastCenter(mActivity, "操作失败，请稍后重试");
		}
	}
	/**
	 * 更新热门搜索
	 */
	private void updateHotKeywords(){
		HotSearchManager
		.getInstantContext(mActivity)
		.getHotKeywordsFromServer(new ListCallback<SearchWord>(){

			@Override
			public void setData(List<SearchWord> result) {
				if (result != null) {
					refreshListView(result);
				}else{
					// A null server result switches the tab back to history and loads the history
					// list instead.
					changeTab(HISTORY_TAB);
					toRefreshListView();
				}
			}});
	}

	private void refreshListView(List<SearchWord> keywords) {
		// Replaces all adapter items with the given list, whichever tab fetched it.
		mSearchKeywordsAdapter.setItems(keywords);
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}
}
