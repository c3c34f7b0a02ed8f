/*
 * Response type extending BaseServerResponse whose event_list field holds a list of Event entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Event;

import java.util.List;

public class EventResponse extends BaseServerResponse{

	private static final long serialVersionUID = 8249972644643413091L;
	public List<Event> event_list;
}
