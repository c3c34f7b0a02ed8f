/*
 * Response type extending BaseServerResponse whose flash_sale_list field holds a list of
 * FlashSaleProduct entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.FlashSaleProduct;

import java.util.List;

public class FlashSaleProductsResponse extends BaseServerResponse{

	private static final long serialVersionUID = -1043881172555227063L;

	public List<FlashSaleProduct> flash_sale_list;
}
