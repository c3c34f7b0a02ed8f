/*
 * Response type extending BaseServerResponse whose notice_list field holds a list of Notice
 * entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Notice;

import java.util.List;

public class NoticeResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -8333940615158082358L;
	
	public List<Notice> notice_list;
}
