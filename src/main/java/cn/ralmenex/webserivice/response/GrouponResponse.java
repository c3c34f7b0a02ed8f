/*
 * Response type extending BaseServerResponse whose groupon_list field holds a list of Groupon
 * entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Groupon;

import java.util.List;

public class GrouponResponse extends BaseServerResponse{

	private static final long serialVersionUID = 4095382809599330878L;

	public List<Groupon> groupon_list;
}
