/*
 * Holds a shipping method's earlier and current fee under its name.
 */
package cn.ralmenex.entity.model;

public class PriceChangedShipFee 
{
	public double prePrice;
	public double currentPrice;
	public String shipName = "";
}
