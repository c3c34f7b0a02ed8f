/*
 * Plain record of a product on flash sale, with the sale window and the sale price.
 */
package cn.ralmenex.entity.model;

public class FlashSaleProduct
{
	public String flash_sale_product_id;
	public long begin_time;
	public long end_time;
	public int product_id;
	public String product_name;
	public String product_imgs;
	public double taoyx_price;
	public double market_price;
	public double flash_sale_price;
}
