/*
 * Groups several product comments under one order and user for submission.
 */
package cn.ralmenex.entity.model;

import java.util.List;

public class CommentDetail {
	public List<CommentToSubmit> comment_list;
	public String order_id;
	public String order_number;
	public String user_id;
	public long place_time;
}
