/*
 * Holds a product's earlier and current price for display under its name.
 */
package cn.ralmenex.entity.model;

public class PriceChangedProduct 
{
	public double prePrice;
	public double currentPrice;
	public String productName = "";
}
