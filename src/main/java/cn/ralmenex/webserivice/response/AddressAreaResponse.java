/*
 * Response type extending BaseServerResponse whose address_area_list field holds a list of
 * AddressArea entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.AddressArea;

import java.util.List;

public class AddressAreaResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -8518799813587189126L;
	
	public List<AddressArea> address_area_list;
	
}
