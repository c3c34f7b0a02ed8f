/*
 * Response type extending BaseServerResponse that carries one image value as a string.
 */
package cn.ralmenex.webserivice.response;

public class ImageResponse extends BaseServerResponse{

	private static final long serialVersionUID = 7818621224705014201L;

	public String image;
}
