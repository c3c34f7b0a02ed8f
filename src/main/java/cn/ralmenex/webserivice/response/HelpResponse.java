/*
 * Response type extending BaseServerResponse whose help_list field holds a list of Help entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Help;

import java.util.List;

public class HelpResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -1010608047313089205L;
	
	public List<Help> help_list;
}
