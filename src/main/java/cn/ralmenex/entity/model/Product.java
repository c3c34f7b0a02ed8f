/*
 * Product record used in listings and inside orders, with optional event pricing. event_price and
 * event_time start at 0, equal to NONE_EVENT_PRICE and NONE_EVENT_TIME, so a fresh Product reads
 * as having no event.
 */
package cn.ralmenex.entity.model;

public class Product 
{
	public static final long NONE_EVENT_TIME = 0;
	public static final Double NONE_EVENT_PRICE = 0.0;
	
	public int product_id;
	public int product_cataloge;
	public String user_id;
	public int one_type;
	public int two_type;
	public int three_type;
	public String product_name;
	public String product_description;
	public String product_imgs;
	public double taoyx_price;//平台售价
	public double market_price;//市场价
	public int product_status;
	public long create_time;
	public long update_time;
	public Limitation limitation;
	
	public double event_price = 0;
	public long event_time = 0;//时间
	public int product_num = 0;//商品在订单中购买的数量
	public double product_price;//商品在订单中的购买单价
	public int product_count;
	public int flag;
	
	/**
	 * Starts with fixed non-empty text, so comment_content is never empty unless overwritten.
	 */
	public String comment_content = "商品超赞的，大家都来买吧。";
}
