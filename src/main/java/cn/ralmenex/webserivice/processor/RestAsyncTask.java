/*
 * Generic AsyncTask that sends a list of parameters, optionally with a multipart body, to the URL
 * from getRequestUrl. It parses the reply into the runtime class of the response object it was
 * given. Subclasses override getRequestUrl and saveOrUpdateDataToDatabase; the defaults return
 * null and do nothing.
 */
package cn.ralmenex.webserivice.processor;

import android.os.AsyncTask;

import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webservice.http.WebServiceManager;

import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * @Title: RestAsyncTask.java 
 * @Description: 封装Rest的异步操作。
 */
public abstract class RestAsyncTask<Result extends BaseServerResponse> extends AsyncTask<Void, Void, Result>{

		//发包的内容。
		List<SendEntity> mEntities;
		//对于二进制文件的传输需要将其可存入Multipart.
		MultipartEntity mMultipartEntity = null;
		
		//请求的请求的类型
		private Result mResult;
		
		/**
		 * 使用这个单一的反射机制的请求时避免了必须返回数据给谁，不用挂接到数据的特殊的监听器。
		 * @param entities 传递给服务器的值
		 */
		public RestAsyncTask(Result result, List<SendEntity> entities)
		{
			mEntities = entities;
			mResult = result;
		}
		
		/**  
		 * @Description: 用于专门处理二进制文件传输的请求队列
		 * @param entities
		 * @param multipartEntity
		 */
		public RestAsyncTask(Result result, List<SendEntity> entities,MultipartEntity multipartEntity)
		{
			mEntities = entities;
			mMultipartEntity = multipartEntity;
			mResult = result;
		}
		
	
		/**
		 * 具体执行异步任务 
		 * @param params 
		 * @return Result 返回的数据
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Result doInBackground(Void... params) {
			// The result passed to the constructor must be non-null, since only its class is used
			// and getClass runs before the try.
			Result serverResponse = null;
			
			// 请求网络
			@SuppressWarnings("unchecked")
			Class<Result> responseClass = (Class<Result>) mResult.getClass();
			try {
				serverResponse = WebServiceManager.getServerResponse(
						getRequestUrl(),mMultipartEntity,mEntities, responseClass);
				//组织数据到数据库。
				saveOrUpdateDataToDatabase(serverResponse);
			} catch (Exception e) {
				// Any failure, in the request or in the save hook, returns null instead of a
				// partial response.
				e.printStackTrace();
				serverResponse = null;
			}
			return serverResponse;
		}
		
		/**
		 * 获取请求的Url
		 * @return
		 */
		protected UrlConstant getRequestUrl(){
			return null;
		}
		
		/**
		 * 插入数据
		 * @param serverResponse
		 */
		protected void saveOrUpdateDataToDatabase(Result serverResponse)
		{
			
		}
}
