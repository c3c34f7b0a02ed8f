/*
 * Holds the order whose products are being reviewed and talks to the comment web service.
 * mOrderDetail is shared state: the setters and getters read it or replace it, and clear() swaps
 * in an empty OrderDetail. submitComment packs the order fields and the JSON-encoded comment list
 * into form parameters. getCommentFromServer requests one page of a product's comments. Both build
 * a WebTask, attach a callback and hand the task to GadgetUtil.executeTask, so the outcome reaches
 * the caller only through the callback.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Comment;
import cn.ralmenex.entity.model.CommentToSubmit;
import cn.ralmenex.entity.model.Order;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.util.JsonUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.CommentResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentManager {

	public static final int COMMENT_SUCCEED = 0;
	public static final int COMMENT_FAILED = 1;
	private Context mContext;
	private static CommentManager mCommentManager;
	/**
	 * Starts as an empty OrderDetail so the product-list setter and getter work before any order
	 * is set; setOrderDetail and clear replace it as a whole.
	 */
	private OrderDetail mOrderDetail = new OrderDetail();

	public CommentManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The first call creates the instance and keeps its Context; later calls return that instance
	 * and ignore the Context they pass. The public constructor builds separate instances that
	 * share no state with this one.
	 */
	public static CommentManager getInstant(Context context) {
		if (mCommentManager == null) {
			mCommentManager = new CommentManager(context);
		}
		return mCommentManager;
	}

	public void setProductList(List<Product> productList) {
		// Writes into the OrderDetail held right now, so a later setOrderDetail or clear drops
		// this list.
		this.mOrderDetail.product_list = productList;
	}

	public List<Product> getProductList() {
		return mOrderDetail.product_list;
	}
	
	public void setOrderDetail(OrderDetail orderDetail) {
		this.mOrderDetail = orderDetail;
	}

	public Order getOrder() {
		return this.mOrderDetail.order;
	}

	public String getOrderNumber() {
		return this.mOrderDetail.order.order_number;
	}

	public void clear() {
		mOrderDetail = new OrderDetail();
	}

	public void submitComment(Order order,
			List<CommentToSubmit> comment_list,final StatusCallback callback) {
		BaseServerResponse addProductComment = new BaseServerResponse();
		List<SendEntity> sendList = new ArrayList<>();

		SendEntity orderId = new SendEntity();
		orderId.setParaName("order_id");
		orderId.setContentBody(order.order_id);
		sendList.add(orderId);

		SendEntity userId = new SendEntity();
		userId.setParaName("user_id");
		userId.setContentBody(order.user_id);
		sendList.add(userId);

		SendEntity orderNumber = new SendEntity();
		orderNumber.setParaName("order_number");
		orderNumber.setContentBody(order.order_number);
		sendList.add(orderNumber);

		SendEntity placeTime = new SendEntity();
		placeTime.setParaName("place_time");
		// place_time is turned into a string by concatenation, while the other order fields are
		// passed to setContentBody as they are.
		placeTime.setContentBody(order.place_time + "");
		sendList.add(placeTime);

		SendEntity commentList = new SendEntity();
		commentList.setParaName("comment_list");
		// If JSON encoding throws IOException, the stack trace is printed and the comment_list
		// parameter is still added below, so the request is sent anyway.
		try {
			commentList.setContentBody(JsonUtil.getJsonString(comment_list));
		} catch (IOException e) {
			e.printStackTrace();
		}
		sendList.add(commentList);
		WebTask<BaseServerResponse> addProductCommentTask = new WebTask<BaseServerResponse>(
				mContext, UrlConstant.ADD_PRODUCT_COMMENT,
				addProductComment, sendList);
		addProductCommentTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

			@Override
			public void over(BaseServerResponse result) {
				// The callback gets COMMENT_SUCCEED for status 0, COMMENT_FAILED for any other
				// status, and -1 when no response came back. No server error is shown here.
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						callback.getStatus(COMMENT_SUCCEED);
					} else {
						callback.getStatus(COMMENT_FAILED);
					}
				} else {
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}

			}
		});
		// The callback is attached before the task is handed over for execution, so the reply
		// always has a handler.
		GadgetUtil.executeTask(addProductCommentTask);
	}
	/**
	 * 获取某个商品的评论
	 * @param productId
	 * @param page_index,使用不同的index实现分页加载
	 * @param callback
	 */
	public void getCommentFromServer(final int productId,final int page_index,final ListCallback<Comment> callback){
		CommentResponse getProCommentFromServer = new CommentResponse();
		List<SendEntity> sendList = new ArrayList<>();
		
		SendEntity proId = new SendEntity();
		proId.setParaName("product_id");
		proId.setContentBody(productId +"");
		sendList.add(proId);

		// page_index goes out as page_num next to a fixed page_size of
		// GlobalConstant.HTTP_PAGE_SIZE, so callers page through comments by changing only
		// page_index.
		SendEntity pageIndex = new SendEntity();
		pageIndex.setParaName("page_num");
		pageIndex.setContentBody(page_index + "");
		sendList.add(pageIndex);
		
		SendEntity pageSize = new SendEntity();
		pageSize.setParaName("page_size");
		pageSize.setContentBody(GlobalConstant.HTTP_PAGE_SIZE + "");
		sendList.add(pageSize);
		
		WebTask<CommentResponse> getProCommentFromServerTask = new WebTask<CommentResponse>(mContext,UrlConstant.GET_PRODUCT_COMMENT , getProCommentFromServer, sendList);
		getProCommentFromServerTask.setCallBack(new WebserviceCallBack<CommentResponse>() {

			@Override
			public void over(CommentResponse result) {
				// Both failure paths pass null to the callback, and only a non-success status also
				// shows the server-error message, so null alone does not tell the caller which
				// failure happened.
				if(result != null){
					if(result.getStatus() == GlobalConstant.HTTP_SUCCEED){
						List<Comment> list = result.comment_list;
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
		GadgetUtil.executeTask(getProCommentFromServerTask);
	}
	

}
