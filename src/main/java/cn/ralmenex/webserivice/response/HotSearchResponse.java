/*
 * Response type extending BaseServerResponse whose popular_search_list field holds a list of
 * SearchWord entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.SearchWord;

import java.util.List;

public class HotSearchResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -7331029545588120986L;
	
	public List<SearchWord> popular_search_list;
	
}
