/*
 * Response type extending BaseServerResponse that carries one int named limitation.
 */
package cn.ralmenex.webserivice.response;

public class UserOutLimitationResponse extends BaseServerResponse
{
	private static final long serialVersionUID = 1L;

	public int limitation;
}
