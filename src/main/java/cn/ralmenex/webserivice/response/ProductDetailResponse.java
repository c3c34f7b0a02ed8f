/*
 * Response type extending BaseServerResponse that carries a single Product in its product field.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Product;

public class ProductDetailResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -1598973716472657622L;
	
	public Product product;
}
