/*
 * Response type extending BaseServerResponse that carries one address_id string.
 */
package cn.ralmenex.webserivice.response;

public class UpdateAddressResponse extends BaseServerResponse {

	private static final long serialVersionUID = -8954819469596939673L;

	public String address_id;
	
}
