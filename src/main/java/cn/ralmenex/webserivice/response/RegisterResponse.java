/*
 * Response type extending BaseServerResponse with a user_id string field that has package access
 * only.
 */
package cn.ralmenex.webserivice.response;

public class RegisterResponse extends BaseServerResponse {

	private static final long serialVersionUID = -8110252984723787911L;

	String user_id;
	
}
