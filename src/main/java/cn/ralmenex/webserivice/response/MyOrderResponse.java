/*
 * Response type extending BaseServerResponse whose order_list field holds a list of OrderDetail
 * entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.OrderDetail;

import java.util.List;

public class MyOrderResponse extends BaseServerResponse{

	private static final long serialVersionUID = -2691256325887680786L;
	
	public List<OrderDetail>order_list;

}
