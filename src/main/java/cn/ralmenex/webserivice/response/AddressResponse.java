/*
 * Response type extending BaseServerResponse that carries a single Address object.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Address;

public class AddressResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -1642487098848828847L;
	
	public Address address;
	
}
