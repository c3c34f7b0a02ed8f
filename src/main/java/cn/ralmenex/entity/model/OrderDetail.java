/*
 * Groups an Order with two product lists; all three are created at construction so callers can add
 * without null checks.
 */
package cn.ralmenex.entity.model;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail {
	public Order order = new Order();
	public List<Product> product_list = new ArrayList<Product>(); 
	public List<OrderProduct> product_inorder_list = new ArrayList<OrderProduct>();
}
