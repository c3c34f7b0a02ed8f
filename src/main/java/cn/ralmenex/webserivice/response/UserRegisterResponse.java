/*
 * Response type extending BaseServerResponse that carries a public user_id string.
 */
package cn.ralmenex.webserivice.response;

public class UserRegisterResponse extends BaseServerResponse {

	private static final long serialVersionUID = 4707367531804402112L;

	public String user_id;

}
