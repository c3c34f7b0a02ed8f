/*
 * Pairs one Event with the list of its products.
 */
package cn.ralmenex.entity.model;

import java.util.List;

public class EventDetail {
	public Event event_detail;
	public List<EventProduct> event_product_list;
}
