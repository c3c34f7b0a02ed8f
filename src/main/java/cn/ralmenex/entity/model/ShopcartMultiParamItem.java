/*
 * Cart request item carrying user, product and quantity all as strings.
 */
package cn.ralmenex.entity.model;

public class ShopcartMultiParamItem 
{
	public String user_id;
	public String product_id;
	public String product_num;
}
