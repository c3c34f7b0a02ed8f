/*
 * Response type extending BaseServerResponse whose address_list field holds a list of Address
 * entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Address;

import java.util.List;

public class AddressListResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -1642487098848828847L;
	
	public List<Address> address_list;
	
}
