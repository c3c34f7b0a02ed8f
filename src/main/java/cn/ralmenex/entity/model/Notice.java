/*
 * Notice record marked Serializable with a fixed serialVersionUID, so serialized copies stay
 * readable while that number is unchanged.
 */
package cn.ralmenex.entity.model;

import java.io.Serializable;

public class Notice implements Serializable {

	private static final long serialVersionUID = 8053986081842831434L;

	public String notice_id;
	public String user_id;
	public long create_time;
	public String notice_content;
	public String notice_title;
	
	public Notice(){
	}
	
}
