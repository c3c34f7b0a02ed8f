/*
 * Lists popular search words, with each row showing a word and its search count. Rows are inflated
 * once and reused through a KeywordViewHolder kept in the view's tag, and setItems replaces the
 * whole list and redraws it. The SearchFragment given to the constructor is stored in
 * mSearchFragment.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.SearchWord;
import cn.ralmenex.ui.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordsAdapter extends BaseAdapter{
	
	/**
	 * 布局管理者
	 */
	private LayoutInflater mInflater; 
	/**
	 * 所要显示的数据列表
	 */
	private List<SearchWord> mDataList = new ArrayList<SearchWord>();
	
	private SearchFragment mSearchFragment;

	/**
	 * 构造器
	 * @param context 上下文对象
	 * @param searchFragment 所属的搜索页面
	 */
	public SearchKeywordsAdapter(Context context,
			SearchFragment searchFragment) {
		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		mSearchFragment = searchFragment;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the SearchWord; the word is held in the row holder's
		// mSearchWord.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItems(List<SearchWord> dataList){
		// Keeps the caller's list object; it must not be null, because getCount calls size() on
		// it.
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeywordViewHolder keywordViewHolder;
        if (convertView == null) {
        	keywordViewHolder=new KeywordViewHolder();  
        	//获得容器
            convertView = mInflater.inflate(R.layout.item_hot_search, null);
            keywordViewHolder.mKeywordValueView = (TextView)convertView.findViewById(R.id.keyword_value);
            keywordViewHolder.mKeywordTimesView = (TextView)convertView.findViewById(R.id.search_times);

            convertView.setTag(keywordViewHolder);
        }else {
            keywordViewHolder = (KeywordViewHolder) convertView.getTag();
        } 
        SearchWord searchWord = mDataList.get(position);
        // Updated on each bind so that code holding a row view can find the word it shows through
        // the tag.
        keywordViewHolder.mSearchWord = searchWord;
        keywordViewHolder.mKeywordValueView.setText(searchWord.popular_search_word);
        // Appending "" turns the count into text. An int passed directly to setText would be
        // treated as a string resource id.
        keywordViewHolder.mKeywordTimesView.setText(searchWord.popular_search_count+"");
        return convertView;
	}
	
	public class KeywordViewHolder {
        public TextView mKeywordValueView;
        public TextView mKeywordTimesView;
        public SearchWord mSearchWord;
    }
}
