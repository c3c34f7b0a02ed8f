/*
 * Plain record of a group-buy offer with its prices, image, range and url.
 */
package cn.ralmenex.entity.model;

public class Groupon {
	
	public String groupon_id;
	public String product_name;
	public double market_price;
	public double groupon_price;
	public String product_img;
	public String groupon_range;
	public String url;
}
