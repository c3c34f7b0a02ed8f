/*
 * Response type extending BaseServerResponse with ShopCartItem entries in cart_list and an int
 * page_sum.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.ShopCartItem;

import java.util.List;

public class ShopcartResponse extends BaseServerResponse{

	private static final long serialVersionUID = 5654760221311930042L;

	public List<ShopCartItem> cart_list;
	
	public int page_sum;
	
}
