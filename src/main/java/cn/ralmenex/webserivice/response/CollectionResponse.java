/*
 * Response type extending BaseServerResponse whose collection_list field holds a list of
 * Collection entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.Collection;

import java.util.List;

public class CollectionResponse extends BaseServerResponse{

	private static final long serialVersionUID = 8249972644643413091L;
	public List<Collection> collection_list;
}
