/*
 * Cart line for a product with quantity, prices and a selection flag; mServerNum is a separate
 * count.
 */
package cn.ralmenex.entity.model;

public class ShopCartItem 
{
	public int user_id;
	public int product_id;
	public String product_name;
	public String product_imgs;
	public int product_num;
	public long create_time;
	public double taoyx_price;
	public double market_price;
	public boolean isSelected = false;
	
	public int mServerNum;
}
