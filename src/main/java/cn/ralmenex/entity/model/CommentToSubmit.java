/*
 * One product's comment text keyed by product_id.
 */
package cn.ralmenex.entity.model;

public class CommentToSubmit {
	public int product_id;
	public String comment_content;
}
