/*
 * Both fields start null and are set through the setters. The body is typed Object so that one
 * list of parameters can hold text values and multipart parts side by side.
 */
package cn.ralmenex.entity.http;

/**
 * One request parameter: its name and its body, a String for query and form values or a
 * ContentBody for a multipart part.
 */
public class SendEntity{
	
	private String paraName;
	private Object contentBody;

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public Object getContentBody() {
		return contentBody;
	}

	public void setContentBody(Object contentBody) {
		this.contentBody = contentBody;
	}

}
