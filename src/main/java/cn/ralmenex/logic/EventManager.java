/*
 * Fetches the list of events, and the products of one event, from the web service. Each call runs
 * a WebTask whose callback unwraps the reply into a list for a ListCallback. Both calls pass null
 * to the callback on any failure. They show the server-error message only when a reply arrived
 * with a non-success status.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Event;
import cn.ralmenex.entity.model.EventProduct;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.EventProductResponse;
import cn.ralmenex.webserivice.response.EventResponse;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
	private static EventManager mEventManager;
	private Context mContext;
	
	/**
	 * Keeps the first instance and the Context it was created with; a Context passed on a later
	 * call is ignored.
	 */
	public static EventManager getInstant(Context context){
		if(mEventManager == null){
			mEventManager = new EventManager(context);
		}
		return mEventManager;
	}
	
	
	private EventManager(Context context){
		this.mContext = context;
	}

	public void getEventListFromServer(final ListCallback<Event> callback){
		EventResponse getEventRequest = new EventResponse();
		// The event list request sends no parameters, so null stands in for the parameter list.
		WebTask<EventResponse> getEventTask = new WebTask<EventResponse>(mContext, UrlConstant.GET_EVENTS, getEventRequest, null);
		getEventTask.setCallBack(new WebserviceCallBack<EventResponse>() {

			@Override
			public void over(EventResponse result) {
				if(result != null){
					if(result.getStatus() == GlobalConstant.HTTP_SUCCEED){
						List<Event> eventList = result.event_list;
						callback.setData(eventList);
					}else{
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				}else{
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(getEventTask);
	}
	
	public void getProductByEventFromServer(String event_id,final ListCallback<EventProduct> callback){
		EventProductResponse getProductByEvent = new EventProductResponse();
		List<SendEntity>sendList = new ArrayList<>();
		SendEntity eventId = new SendEntity();
		eventId.setParaName("event_id");
		eventId.setContentBody(event_id);
		sendList.add(eventId);
		WebTask<EventProductResponse> getProductByEventTask = new WebTask<EventProductResponse>(mContext, UrlConstant.GET_PRODUCT_BY_EVENT, getProductByEvent, sendList);
		getProductByEventTask.setCallBack(new WebserviceCallBack<EventProductResponse>() {

			@Override
			public void over(EventProductResponse result) {
				if(result != null){
					if(result.getStatus() == GlobalConstant.HTTP_SUCCEED){
						// The product list sits inside the returned event object, not at the top
						// level of the reply.
						List<EventProduct> list = result.event.event_product_list;
						callback.setData(list);
					}else{
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				}else{
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(getProductByEventTask);
	}
	
}
