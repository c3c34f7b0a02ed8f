/*
 * Response type extending BaseServerResponse whose type_list field holds a list of Category
 * entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Category;

import java.util.List;

public class TypeResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -1598973716472657622L;
	
	public List<Category> type_list;
	
}
