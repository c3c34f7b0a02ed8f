/*
 * Response type extending BaseServerResponse that carries a single Limitation object.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Limitation;

public class LimitationResponse extends BaseServerResponse
{
	private static final long serialVersionUID = 1L;

	public Limitation limitation;
}
