/*
 * Builds Apache HttpClient requests for GET, POST, PUT and DELETE from a base URI and SendEntity
 * name/value pairs. Each constant implements two overloads: one taking only a SendEntity list, and
 * one taking a prebuilt HttpEntity body plus a parameter list. The shared helper getParams turns a
 * list into a query string appended to the URI, and getEntity turns a list into a multipart body.
 * WebServiceManager calls the three-argument overload with the constant held by its UrlConstant.
 */
package cn.ralmenex.webservice.http;

import cn.ralmenex.entity.http.SendEntity;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.message.BasicNameValuePair;

public enum HttpMethod
{
	GET
	{
		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, List<SendEntity> sendEntities)
		{
			String params = getParams(sendEntities);
			try
			{
				// If the joined string is not a valid URI, the trace is printed and the original
				// uri, without parameters, is used.
				uri = new URI(uri.toString() + params);
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			HttpGet httpGet = new HttpGet(uri);
			return httpGet;
		}

		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, HttpEntity sendEntities, List<SendEntity> paramEntities)
		{
			// The HttpEntity argument is ignored here; only paramEntities reach the request, as a
			// query string.
			String params = getParams(paramEntities);
			try
			{
				uri = new URI(uri.toString() + params);
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			HttpGet httpGet = new HttpGet(uri);
			return httpGet;
		}

	},

	POST
	{

		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, List<SendEntity> sendEntities)
		{

			HttpPost httpPost = new HttpPost(uri);

			// getEntity returns null for a null or empty list, and then the POST is sent with no
			// body.
			HttpEntity entity = getEntity(sendEntities);
			if (entity != null)
			{
				httpPost.setEntity(entity);
			}

			return httpPost;
		}

		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, HttpEntity sendEntities, List<SendEntity> paramEntities)
		{
			// Parameters go into the query only when the list is non-empty; when no HttpEntity is
			// given, the same list is also used below as the form body.
			if(paramEntities != null && paramEntities.size() > 0)
			{
				try
				{
					uri = new URI(uri.toString() + getParams(paramEntities));
				}
				catch (URISyntaxException e)
				{
					e.printStackTrace();
				}
			}
			
			HttpPost httpPost = new HttpPost(uri);
			httpPost.setHeader("Accept", "application/json, application/xml, text/html, text/*, image/*, */*");
			httpPost.setHeader("Content_Type", "application/x-www-form-urlencoded,charset=utf8");

			// With no prebuilt body, paramEntities must be non-null, since the loop iterates it to
			// build a UTF-8 form body from each content body's toString.
			if (sendEntities == null)
			{
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				for (SendEntity entity : paramEntities)
				{
					parameters.add(new BasicNameValuePair(entity.getParaName(), entity.getContentBody().toString()));
				}

				HttpEntity entity = null;
				try
				{
					entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					// If the encoding is rejected, entity stays null and the POST is sent without
					// a body.
					e.printStackTrace();
				}

				if (entity != null)
				{
					httpPost.setEntity(entity);
				}

				return httpPost;
			}
			else
			{
				// A supplied body is sent as given, and paramEntities then appear only in the
				// query string.
				httpPost.setEntity(sendEntities);
				return httpPost;
			}


		}
	},
	PUT
	{
		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, List<SendEntity> sendEntities)
		{
			HttpPut httpPut = new HttpPut(uri);

			HttpEntity entity = getEntity(sendEntities);
			if (entity != null)
			{
				httpPut.setEntity(entity);
			}

			return httpPut;
		}

		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, HttpEntity sendEntities, List<SendEntity> paramEntities)
		{
			// Unlike POST, the query string is always appended; getParams yields an empty string
			// for a null or empty list, leaving the URI unchanged.
			String params = getParams(paramEntities);
			try
			{
				uri = new URI(uri.toString() + params);
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}

			HttpPut httpPut = new HttpPut(uri);

			if (sendEntities != null)
			{
				httpPut.setEntity(sendEntities);
			}

			return httpPut;
		}
	},
	DELETE
	{
		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, List<SendEntity> sendEntities)
		{
			// DELETE sends every entity in the query string and never carries a body.
			String params = getParams(sendEntities);

			try
			{
				uri = new URI(uri.toString() + params);
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}

			HttpDelete httpDelete = new HttpDelete(uri);

			return httpDelete;
		}

		@Override
		public HttpRequestBase getHttpRequestBase(URI uri, HttpEntity sendEntities, List<SendEntity> paramEntities)
		{
			// The three-argument form builds no request for DELETE and returns null.
			return null;
		}

	};

	private static MultipartEntity getEntity(List<SendEntity> sendEntities)
	{
		if (sendEntities == null || sendEntities.size() <= 0)
		{
			return null;
		}

		// 根据参数类型多次调用addpart方法建立字符串和实体的类型
		MultipartEntity entity = new MultipartEntity();
		for (SendEntity sendEntity : sendEntities)
		{
			// Each content body must already be a ContentBody, or this cast throws
			// ClassCastException.
			entity.addPart(sendEntity.getParaName(), (ContentBody) sendEntity.getContentBody());
		}

		return entity;
	}

	/**
	 * Builds ?name=value&name=value with values URL-encoded as UTF-8 and names left as given; a
	 * null or empty list gives an empty string.
	 */
	private static String getParams(List<SendEntity> sendEntities)
	{
		StringBuilder builder = new StringBuilder();
		if (sendEntities != null)
		{
			try
			{
				if (sendEntities.size() > 0)
				{
					for (int i = 0; i < sendEntities.size(); i++)
					{
						if (i == 0)
						{
							builder.append("?" + sendEntities.get(i).getParaName() + "=" + URLEncoder.encode(sendEntities.get(i).getContentBody().toString(), "utf-8"));
						}
						else
						{
							builder.append("&" + sendEntities.get(i).getParaName() + "=" + URLEncoder.encode(sendEntities.get(i).getContentBody().toString(), "utf-8"));
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// The partly built string is discarded and rebuilt with raw, unencoded values and
				// with & before every pair, including the first.
				builder = new StringBuilder();

				if (sendEntities != null && sendEntities.size() > 0)
				{
					for (SendEntity param : sendEntities)
					{
						builder.append("&" + param.getParaName() + "=" + param.getContentBody());
					}
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Puts the entities into the query string for GET and DELETE, or into a multipart body for
	 * POST and PUT.
	 */
	public abstract HttpRequestBase getHttpRequestBase(URI uri, List<SendEntity> sendEntities);

	/**
	 * Builds a request from a prebuilt body plus a parameter list; how each is used depends on the
	 * constant.
	 */
	public abstract HttpRequestBase getHttpRequestBase(URI uri, HttpEntity sendEntities, List<SendEntity> paramEntities);
}
