/*
 * Response type extending BaseServerResponse that carries one EventDetail in its event field.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.EventDetail;

public class EventProductResponse extends BaseServerResponse{

	private static final long serialVersionUID = -5045881133708328434L;

	public EventDetail event;
}
