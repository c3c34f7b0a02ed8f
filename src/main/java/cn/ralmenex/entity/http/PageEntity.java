/*
 * Immutable pair of an int code and an Apache HttpEntity, both fixed at construction and read
 * through getters.
 */
package cn.ralmenex.entity.http;

import org.apache.http.HttpEntity;

public class PageEntity{
	
	private final int code;
	private final HttpEntity httpEntity;
	
	public PageEntity(int code, HttpEntity httpEntity){
		this.code = code;
		this.httpEntity = httpEntity;
	}

	public int getCode() {
		return code;
	}

	public HttpEntity getHttpEntity() {
		return httpEntity;
	}

}
