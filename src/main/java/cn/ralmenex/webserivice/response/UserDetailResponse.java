/*
 * Response type extending BaseServerResponse that carries a single MUser in its user field.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.MUser;

public class UserDetailResponse extends BaseServerResponse
{
	private static final long serialVersionUID = 6111585554081337088L;
	
	public MUser user;
	
}
