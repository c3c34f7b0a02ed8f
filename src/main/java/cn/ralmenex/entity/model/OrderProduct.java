/*
 * One product line of an order with quantity and unit price.
 */
package cn.ralmenex.entity.model;

public class OrderProduct 
{
	public int product_id;
	public String product_name;
	public String product_imgs;
	public int product_num;
	public double product_price;
}
