/*
 * Two kinds of search: by keyword or by category.
 */
package cn.ralmenex.entity.model;

public enum SearchType 
{
	KEYWORD, CATEGORY
}
