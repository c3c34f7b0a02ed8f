/*
 * Plain record of a user's saved product with its two prices.
 */
package cn.ralmenex.entity.model;

public class Collection 
{
	public String collection_id;
	public String user_id;
	public int product_id;
	public String product_name;
	public String product_imgs;
	public double taoyx_price;
	public double market_price;
}
