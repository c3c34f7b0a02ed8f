/*
 * Base for screen-level request handlers. requestData checks the network, then starts a
 * ProcessorTask that fetches from the subclass's requestUrl, hands the parsed response to
 * OnInsertData on the background thread, and then passes it to OnResponseCalled on the UI thread.
 * OnResponseCalled receives null when there is no network or the request throws. Running tasks are
 * tracked in a map keyed by task class, so a new request replaces and cancels the previous one,
 * and destroy cancels whatever is still tracked.
 */
package cn.ralmenex.webserivice.processor;

import android.content.Context;

import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.util.NetworkUtil;
import cn.ralmenex.webserivice.response.BaseServerResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * @ClassName: BaseProcessor.java
 * @Description: 处理一个异步请求
 */
public abstract class BaseProcessor<Response extends BaseServerResponse> {
	
	//异步请求队列
	protected Map<Class<? extends RestAsyncTask>, RestAsyncTask> mAsyncTaskQueues;
	
	protected Context mContext;
	
	protected Response mResponse;
	
	/**
	 * @Description 在Activity初始化之后需要初始化Processor的一些属性，例如获得Activity控件之类的。
	 */
	public BaseProcessor(Context context,Response response)
	{
		this.mContext = context;
		mAsyncTaskQueues = new HashMap<Class<? extends RestAsyncTask>, RestAsyncTask>();
		mResponse = response;
	}
	
	/**  
	 * @Title: destroy 
	 * @Description: 取消将要工作的异步
	 * @return void
	 * @throws 
	 */
	public void destroy()
	{
		// Interrupts tasks that are already running. Cancelled tasks never reach onPostExecute, so
		// no OnResponseCalled follows.
		for (RestAsyncTask task : mAsyncTaskQueues.values())
		{
			if (!task.isCancelled())
			{
				task.cancel(true);
			}
		}
	}
	
	/**
	 * 取消正在工作的task
	 * @param newTask
	 */
	protected void checkRestAsyncTask(RestAsyncTask newTask) {
			// Every request here builds a ProcessorTask, so all requests share one key, and a
			// newer request cancels the older one without interrupting it. The old result is then
			// dropped, because AsyncTask skips onPostExecute after cancel.
			RestAsyncTask oldTask = mAsyncTaskQueues
					.get(newTask.getClass());
			if (oldTask != null && !oldTask.isCancelled())	//取消掉已存在的任务
			{
				oldTask.cancel(false);
			}
			mAsyncTaskQueues.put(newTask.getClass(), newTask);
	}
	
	
	/**
	 * 请求数据
	 */
	public void requestData(List<SendEntity> entities)
	{
		if(!NetworkUtil.isNetworkAvailable(mContext))
		{
			// With no network, the failure is reported synchronously on the calling thread before
			// requestData returns.
			GadgetUtil.showShortToastCenter(mContext,"网络无法连接。");
			OnResponseCalled(null);
		}else
		{
			// execute() is called directly, so on Honeycomb and later these requests wait on
			// AsyncTask's shared serial executor.
			ProcessorTask processorTask = new ProcessorTask(mResponse,entities);
			//掌管异步请求，取消工作。
			this.checkRestAsyncTask(processorTask);
			//报文的组建工作。并执行异步操作。
			processorTask.execute();  
		}
	}
	
	/**  
	 * @Title: requestData 
	 * @Description: 请求包含二进制文件的请求
	 * @param entities
	 * @param multipartEntity 二进制RequestEntity
	 * @return void
	 * @throws 
	 */
	public void requestData(List<SendEntity> entities,MultipartEntity multipartEntity)
	{
		if(!NetworkUtil.isNetworkAvailable(mContext))
		{
			GadgetUtil.showShortToastCenter(mContext,"网络无法连接。");
			OnResponseCalled(null);
		}else
		{
			ProcessorTask processorTask = new ProcessorTask(mResponse,entities,multipartEntity);
			//掌管异步请求，取消工作。
			this.checkRestAsyncTask(processorTask);
			//报文的组建工作。并执行异步操作。
			processorTask.execute();  
		}
	}
	
	/**
	 * @Description: 定义异步操作，并将工作交由产生该类的对象处理
	 */
	protected class ProcessorTask extends RestAsyncTask<Response>
	{

		public ProcessorTask(Response result,
				List<SendEntity> entities) {
			super(result, entities);
		}
		
		public ProcessorTask(Response result,
				List<SendEntity> entities,MultipartEntity multipartEntity) {
			super(result, entities,multipartEntity);
		}
		
		@Override
		protected void onPostExecute(Response result)
		{
			super.onPostExecute(result);
			requestCallback(result);
		}
		
		/**
		 * 获取请求的Url
		 * @return
		 */
		@Override
		protected UrlConstant getRequestUrl()
		{
			return BaseProcessor.this.requestUrl();
		}
		
		/**
		 * 插入数据
		 * @param result
		 */
		@Override
		protected void saveOrUpdateDataToDatabase(Response result)
		{
			// Runs on the background thread inside doInBackground, before onPostExecute. An
			// exception here turns the result into null.
			BaseProcessor.this.OnInsertData(result);
		}
		
		
		/**
		 * 请求完成之后
		 * @param result
		 */
		protected void requestCallback(Response result){
			BaseProcessor.this.OnResponseCalled(result);
		}
	}
	
	
	/**
	 * 调用完成之后执行，result为null。说明调用失败。
	 * @param result
	 */
	protected abstract void OnResponseCalled(Response result);
	
	/**
	 * 在这个方法中实现业务的数据的请求请求
	 * @see requestData 调用了requestData
	 */
	protected abstract UrlConstant requestUrl();
	
	
	protected abstract void OnInsertData(Response result);
	
}
