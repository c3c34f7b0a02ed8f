/*
 * Popular search record of a word, its id and count.
 */
package cn.ralmenex.entity.model;

public class SearchWord {
	public String popular_search_id;
	public String popular_search_word;
	public int popular_search_count;
	
	public void saveCurrentToLocal()
	{
	}


}
