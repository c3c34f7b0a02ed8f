/*
 * Response type extending BaseServerResponse with a list of Comment entries plus an int page_sum.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Comment;

import java.util.List;

public class CommentResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -5671051968827810743L;
	
	public List<Comment> comment_list;
	
	public int page_sum;
}
