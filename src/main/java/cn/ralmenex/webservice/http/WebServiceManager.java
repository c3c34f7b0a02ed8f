/*
 * Sends one HTTP request to AppConfig.APP_SERVER plus the path and method held by a UrlConstant,
 * and turns the reply into a typed response object. getPageEntity does the transport and returns
 * the status code with a fully buffered body, or code -1 on most failures. getServerResponse maps
 * -1 to ConnectException and any non-200 code to HttpException, then reads the body as a string
 * and hands it to JsonUtil.getObject.
 */
package cn.ralmenex.webservice.http;

import cn.ralmenex.config.AppConfig;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.PageEntity;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.exception.http.HttpException;
import cn.ralmenex.util.HttpUtil;
import cn.ralmenex.util.JsonUtil;
import cn.ralmenex.util.LogUtil;
import cn.ralmenex.webserivice.response.BaseServerResponse;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WebServiceManager
{
	private static final String LOG_TAG = "WebServiceManager";
	
	/**
	 * 20,000 ms, used for the connect timeout, the socket read timeout and the wait for a pooled
	 * connection.
	 */
	private static final int CONNECT_TIME_OUT = 20 * 1000;
	
	/**
	 * A new client and connection manager are created on every call, and shut down before it
	 * returns. Only the "http" scheme on port 80 is registered.
	 */
	private static PageEntity getPageEntity(UrlConstant urlConstant, HttpEntity entity, List<SendEntity> sendEntities) throws Exception
	{
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIME_OUT);
		// 设置连接池超时时间，现在使用这个时间作为最大时间
		ConnManagerParams.setTimeout(httpParameters, CONNECT_TIME_OUT);
		// 设置连接池最大数
		ConnManagerParams.setMaxTotalConnections(httpParameters, 100);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParameters, schReg);
		HttpClient httpClient = new DefaultHttpClient(conMgr, httpParameters);
		
		HttpResponse response = null;
		
		try
		{
			HttpMethod httpMethod = urlConstant.getHttpMethod();
			// A malformed URL makes URI.create throw, which the generic catch below turns into
			// code -1.
			HttpUriRequest httpUriRequest = httpMethod.getHttpRequestBase(URI.create(AppConfig.APP_SERVER + urlConstant.getUrl()), entity, sendEntities);
			
			LogUtil.i(LOG_TAG, "method: " + httpUriRequest.getMethod() + ", url: " + httpUriRequest.getURI().toString());
			
			response = httpClient.execute(httpUriRequest);
			// The reply is read whole here, because the connection manager is shut down below.
			if (response.getEntity() != null)
			{
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
		}
		catch (FileNotFoundException e)
		{
			// A FileNotFoundException reaches the caller unchanged, while every other exception,
			// timeouts included, becomes the -1 result.
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new PageEntity(-1, null);
		}
		finally
		{
			// Runs on every path, including the -1 return and the rethrow.
			conMgr.shutdown();
		}
		
		// response is non-null here, because every exception path has already returned or thrown.
		return new PageEntity(response.getStatusLine().getStatusCode(), response.getEntity());
	}

	public static <T extends BaseServerResponse> T getServerResponse(UrlConstant urlConstant, HttpEntity entity, List<SendEntity> sendEntities, Class<T> responseType) throws Exception
	{
		PageEntity pageEntity = getPageEntity(urlConstant, entity, sendEntities);
		
		int code = pageEntity.getCode();
		
		// Only the -1 sentinel can be negative, since real status codes are positive.
		if (code < 0){
			throw new ConnectException();
		}
		
		// Any other status, including other 2xx codes such as 204, raises HttpException carrying
		// that code.
		if (code != HttpStatus.SC_OK)
		{
			throw new HttpException(code);
		}
		
		// The string comes from the buffered entity and is logged at debug level before JSON
		// mapping.
		String jsonString = HttpUtil.getEntityString(pageEntity.getHttpEntity());
		
		LogUtil.d(LOG_TAG, jsonString);
		
		T serverResponse = JsonUtil.getObject(jsonString, responseType);
		
		return serverResponse;
	}
	
}
