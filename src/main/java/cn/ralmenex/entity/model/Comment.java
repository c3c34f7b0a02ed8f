/*
 * Plain record of a comment on a product within an order, with user and timestamps.
 */
package cn.ralmenex.entity.model;

public class Comment 
{
	public String comment_id;
	public String user_id;
	public String user_name;
	public String order_id;
	public String order_number;
	public int product_id;
	public String product_name;
	public long place_time;
	public String comment_content;
	public long create_time;

}
