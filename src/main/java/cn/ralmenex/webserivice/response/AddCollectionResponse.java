/*
 * Response type extending BaseServerResponse that carries one collection_id string.
 */
package cn.ralmenex.webserivice.response;

public class AddCollectionResponse extends BaseServerResponse{

	private static final long serialVersionUID = 8249972644643413091L;
	public String collection_id;
}
