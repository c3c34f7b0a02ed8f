/*
 * Response type extending BaseServerResponse with a list of Product entries and an int page_sum.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Product;

import java.util.List;

/**
 * 根据条件筛选商品
 */
public class GoodsByConditionResponse extends BaseServerResponse{

	private static final long serialVersionUID = 4087811220959298091L;
	
	public List<Product> product_list;
	
	public int page_sum;
}
