/*
 * Plain record of a product within an event, with its event-specific price beside the regular
 * prices.
 */
package cn.ralmenex.entity.model;

public class EventProduct 
{
	public String event_product_id;
	public String event_id;
	public int product_id;
	public String product_name;
	public String product_imgs;
	public double taoyx_price;
	public double market_price;
	public double event_product_price;
}
