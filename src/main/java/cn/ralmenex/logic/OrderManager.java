/*
 * Holds one shared order being built at checkout and handles the server calls for submitting,
 * cancelling and listing orders and for fetching a default address. Callers fill the held
 * OrderDetail through the setters, then call submitCurrentOrderToServer. That method asks
 * GlobalSettingManager to check the ship fee, then ShopCartLogic to check product prices, and
 * posts the order only when both pass. Each server call builds a list of named SendEntity
 * parameters, wraps it in a WebTask with its URL and response object, and reports back through a
 * callback from the task's over method. A successful submit replaces the held order with an empty
 * one and calls the cart's handleRemove.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.entity.model.PriceChangedProduct;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.util.JsonUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.AddressResponse;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.MyOrderResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理
 *
 */
public class OrderManager {
	/**
	 * 处理标志量 订单处理成功
	 */
	public static final int ORDER_SUCCEED = 0;
	/**
	 * 处理标志量 订单处理失败
	 */
	public static final int ORDER_FAILED = 1;
	/**
	 * 订单结算时价格被修改的商品
	 */
	public static List<PriceChangedProduct> PriceChangedProducts = new ArrayList<PriceChangedProduct>();
	/**
	 * 标志量 订单结算时运费是否被修改
	 */
	public static boolean IS_SHIP_FEE_CHANGED = false;
	/**
	 * 自身实例
	 */
	private static OrderManager mOrderManager;
	/**
	 * 当前实例上下文
	 */
	private Context mContext;
	/**
	 * 当前维护的订单
	 */
	private OrderDetail mOrderDetail = new OrderDetail();

	/**
	 * Private, so the only instance comes from getInstant.
	 */
	private OrderManager() {

	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            当前上下文
	 * @return 实例
	 */
	public static OrderManager getInstant(Context context) {
		// Creates the instance on the first call only; every later call returns the same object.
		// The context passed in replaces the stored one, so later server calls and error messages
		// use the most recent caller's context.
		if (mOrderManager == null)
			mOrderManager = new OrderManager();

		mOrderManager.setContext(context);
		return mOrderManager;
	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 *            将要设置的上下文
	 */
	private void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 清空当前订单
	 */
	public void clearOrder() {
		// Replaces the held order rather than emptying it, so a reference returned earlier by
		// getOrderDetail still holds the old data.
		mOrderDetail = new OrderDetail();
	}

	/**
	 * 设置当前待付款订单的产品列表
	 * 
	 * @param productList
	 *            产品列表
	 */
	public void setProductList(List<OrderProduct> productList) {
		mOrderDetail.product_inorder_list = productList;
	}

	/**
	 * 设置当前待付款订单的用户id
	 * 
	 * @param userId
	 *            用户Id
	 */
	public void setUserId(String userId) {
		mOrderDetail.order.user_id = userId;
	}

	/**
	 * 设置当前待付款订单的用户名
	 * 
	 * @param userName
	 *            用户名
	 */
	public void setUserName(String userName) {
		mOrderDetail.order.user_name = userName;
	}

	/**
	 * 设置当前待付款订单的地址
	 * 
	 * @param address
	 *            地址
	 */
	public void setAddress(Address address) {
		// Stores both the id, which submitOrderToServer sends, and the Address object. A null
		// address throws NullPointerException here.
		mOrderDetail.order.address_id = address.address_id;
		mOrderDetail.order.mAddress = address;
	}

	/**
	 * 设置当前待付款订单的运费
	 * 
	 * @param shipPrice
	 *            运费
	 */
	public void setShipPrice(double shipPrice) {
		mOrderDetail.order.ship_price = shipPrice;
	}

	/**
	 * 设置当前待付款订单的总金额
	 * 
	 * @param totalPrice
	 */
	public void setTotalPrice(double totalPrice) {
		// The total is taken to include the ship fee: submitCurrentOrderToServer derives the goods
		// amount as total minus ship, e.g. a total of 58.0 with ship 8.0 gives 50.0.
		mOrderDetail.order.total_price = totalPrice;
	}

	/**
	 * 设置当前待付款订单的配送时间
	 * 
	 * @param deliverTime
	 */
	public void setDeliverTime(long deliverTime) {
		mOrderDetail.order.deliver_time = deliverTime;
	}

	/**
	 * 设置当前待付款订单的配送方式
	 * 
	 * @param deliverType
	 *            配送方式
	 */
	public void setDeliverType(int deliverType) {
		mOrderDetail.order.deliver_type = deliverType;
	}

	public double getTotalPrice() {
		return mOrderDetail.order.total_price;
	}

	/**
	 * 设置当前待付款订单的订单备注
	 * 
	 * @param orderRemark
	 *            订单备注
	 */
	public void setOrderRemark(String orderRemark) {
		mOrderDetail.order.order_remark = orderRemark;
	}

	public String getOrderRemark() {
		return mOrderDetail.order.order_remark;
	}

	/**
	 * 设置当前待付款订单的发票抬头
	 * 
	 * @param invoiceTitle
	 *            发票抬头
	 */
	public void setInvoiceTitle(String invoiceTitle) {
		mOrderDetail.order.invoice_title = invoiceTitle;
	}

	public String getInvoiceTitle() {
		return mOrderDetail.order.invoice_title;
	}

	/**
	 * 获取当前待付款订单
	 * 
	 * @return 当前待付款订单
	 */
	public OrderDetail getOrderDetail() {
		return mOrderDetail;
	}

	/**
	 * 获取当前订单的地址ID
	 * 
	 * @return 当前订单的地址ID
	 */
	public String getAddressId() {
		return mOrderDetail.order.address_id;
	}

	public void addPriceChangedProduct(PriceChangedProduct product) {
		// Appends to the static list that submitCurrentOrderToServer replaces with a new empty
		// list at the start of each submission, so anything added before that call is dropped.
		PriceChangedProducts.add(product);
	}

	/**
	 * 提交最新订单到服务器
	 * 
	 * @param callback
	 *            提交结果回调
	 */
	public void submitCurrentOrderToServer(final StatusCallback callback) {
		// Reset at the start of each submission, so price and fee changes left over from an
		// earlier attempt are discarded before the checks below run.
		PriceChangedProducts = new ArrayList<>();
		IS_SHIP_FEE_CHANGED = false;
		// The first argument is the goods amount without shipping, the second the ship fee alone.
		GlobalSettingManager.getInstant(mContext).checkShipChange(
				mOrderDetail.order.total_price - mOrderDetail.order.ship_price,
				mOrderDetail.order.ship_price, new StatusCallback() {

					@Override
					public void getStatus(int status) {
						// Only GLOBALSET_FAILED stops the submission; any other status goes on to
						// the price check.
						if (status == GlobalSettingManager.GLOBALSET_FAILED) {
							callback.getStatus(OrderManager.ORDER_FAILED);
						} else {
							ShopCartLogic.getInstant(mContext).checkPriceChange(
									mOrderDetail.product_inorder_list, new StatusCallback() {

										@Override
										public void getStatus(int status) {
											// Only SHOPCART_SUCCEED leads to posting. mOrderDetail
											// is read when this callback fires, so changes made
											// while the checks run are included.
											if (status == ShopCartLogic.SHOPCART_SUCCEED) {

												submitOrderToServer(mOrderDetail, callback);
											} else {
												callback.getStatus(ORDER_FAILED);
											}
										}
									});
						}
					}
				});

	}

	/**
	 * 清空当前订单
	 */
	public void clear() {
		// Same effect as clearOrder: the held order is replaced with a new empty one.
		mOrderDetail = new OrderDetail();
	}

	/**
	 * 删除地址
	 */
	public void clearAddress(String addressId) {

		String orderAddressId = mOrderDetail.order.address_id;

		// Clears the order's address only when it is the one being deleted; a different or unset
		// address is left as it is.
		if (orderAddressId != null && orderAddressId.equals(addressId)) {
			mOrderDetail.order.address_id = null;
			mOrderDetail.order.mAddress = null;
		}
	}

	/**
	 * 从服务器获取默认地址
	 * 
	 * @param addressId
	 *            地址id
	 * @param callback
	 *            回调函数
	 */
	public void getMyDefaultAddressFromServer(String addressId, final MSimpleCallback<Address> callback) {

		AddressResponse addressResponse = new AddressResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 地址id
		SendEntity contentSendEntity = new SendEntity();
		contentSendEntity.setParaName("address_id");
		contentSendEntity.setContentBody(addressId);
		entities.add(contentSendEntity);

		WebTask<AddressResponse> webTask = new WebTask<AddressResponse>(mContext,
				UrlConstant.GET_DEFAULT_ADDRESS, addressResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<AddressResponse>() {

			@Override
			public void over(AddressResponse result) {
				// A null result and a non-success status both yield null, and unlike the other
				// calls here no server error message is shown.
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						Address address = result.address;
						callback.setData(address);
					} else {
						callback.setData(null);
					}
				} else {
					callback.setData(null);
				}

			}
		});
		GadgetUtil.executeTask(webTask);
	}

	/**
	 * 提交订单到服务器
	 * 
	 * @param orderDetail
	 *            提交的订单
	 * @param callback
	 *            提交结果回调
	 */
	public void submitOrderToServer(OrderDetail orderDetail, final StatusCallback callback) {

		BaseServerResponse baseResponse = new BaseServerResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 用户id

		SendEntity userIdSendEntity = new SendEntity();
		userIdSendEntity.setParaName("user_id");
		userIdSendEntity.setContentBody(orderDetail.order.user_id);
		entities.add(userIdSendEntity);

		// 用户名
		SendEntity userNameSendEntity = new SendEntity();
		userNameSendEntity.setParaName("user_name");
		userNameSendEntity.setContentBody(orderDetail.order.user_name);
		entities.add(userNameSendEntity);

		// 收货地址id

		SendEntity addressIdSendEntity = new SendEntity();
		addressIdSendEntity.setParaName("address_id");
		addressIdSendEntity.setContentBody(orderDetail.order.address_id);
		entities.add(addressIdSendEntity);

		// 运费
		SendEntity shipPriceSendEntity = new SendEntity();
		shipPriceSendEntity.setParaName("ship_price");
		// Concatenation with "" gives Java's Double.toString form, e.g. 8.0 becomes "8.0" and 12.5
		// becomes "12.5".
		shipPriceSendEntity.setContentBody("" + (orderDetail.order.ship_price));
		entities.add(shipPriceSendEntity);

		// 总价
		SendEntity totalPriceSendEntity = new SendEntity();
		totalPriceSendEntity.setParaName("total_price");
		totalPriceSendEntity.setContentBody("" + (orderDetail.order.total_price));
		entities.add(totalPriceSendEntity);

		// 配送方式
		SendEntity deliverTypeSendEntity = new SendEntity();
		deliverTypeSendEntity.setParaName("deliver_type");
		// deliver_type and deliver_time are sent as decimal strings of the int and long held in
		// the order.
		deliverTypeSendEntity.setContentBody("" + (orderDetail.order.deliver_type));
		entities.add(deliverTypeSendEntity);
		// 配送时间
		SendEntity deliverTimeSendEntity = new SendEntity();
		deliverTimeSendEntity.setParaName("deliver_time");
		deliverTimeSendEntity.setContentBody("" + (orderDetail.order.deliver_time));
		entities.add(deliverTimeSendEntity);

		// 订单备注
		SendEntity orderRemarkSendEntity = new SendEntity();
		orderRemarkSendEntity.setParaName("order_remark");
		// A null or empty remark is replaced by "无", and the value is written back into the order.
		// When orderDetail is the held order, getOrderRemark returns "无" afterwards.
		if (orderDetail.order.order_remark == null || "".equals(orderDetail.order.order_remark)) {
			orderDetail.order.order_remark = "无";
		}
		orderRemarkSendEntity.setContentBody(orderDetail.order.order_remark);
		entities.add(orderRemarkSendEntity);

		// 发票抬头
		SendEntity invoiceTSendEntity = new SendEntity();
		invoiceTSendEntity.setParaName("invoice_title");
		// Same substitution as the remark: the title becomes "无" in both the request and the order
		// object.
		if (orderDetail.order.invoice_title == null || "".equals(orderDetail.order.invoice_title)) {
			orderDetail.order.invoice_title = "无";
		}
		invoiceTSendEntity.setContentBody(orderDetail.order.invoice_title);
		entities.add(invoiceTSendEntity);

		// 产品列表
		SendEntity contentSendEntity = new SendEntity();
		contentSendEntity.setParaName("product_list");
		try {
			// The product list is sent as one JSON string under product_list.
			contentSendEntity.setContentBody(JsonUtil.getJsonString(orderDetail.product_inorder_list));
		} catch (IOException e) {
			e.printStackTrace();
		}
		entities.add(contentSendEntity);

		WebTask<BaseServerResponse> webTask = new WebTask<BaseServerResponse>(mContext,
				UrlConstant.SEND_MY_ORDER, baseResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

			@Override
			public void over(BaseServerResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						// The held order is cleared before the caller is told of success, so the
						// caller's listener already sees an empty order. The cart removal's own
						// status is ignored.
						clearOrder();
						ShopCartLogic.getInstant(mContext).handleRemove(new StatusCallback() {
							
							@Override
							public void getStatus(int status) {
								
							}
						});
						callback.getStatus(OrderManager.ORDER_SUCCEED);
					} else {
						GadgetUtil.showServerError(mContext);
						callback.getStatus(OrderManager.ORDER_FAILED);
					}
				} else {
					// A null result reports GlobalConstant.HTTP_ERROR rather than ORDER_FAILED, so
					// callers may see three different values.
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

	/**
	 * 撤销订单
	 * 
	 * @param orderId
	 *            待撤销的订单id
	 * @param callback
	 *            提交结果回调
	 */
	public void cancelOrderFromServer(String orderId, final StatusCallback callback) {

		BaseServerResponse baseResponse = new BaseServerResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 订单号id

		SendEntity orderNumSendEntity = new SendEntity();
		orderNumSendEntity.setParaName("order_id");
		orderNumSendEntity.setContentBody(orderId);
		entities.add(orderNumSendEntity);

		WebTask<BaseServerResponse> webTask = new WebTask<BaseServerResponse>(mContext,
				UrlConstant.CANCEL_MY_ORDER, baseResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {

			@Override
			public void over(BaseServerResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						callback.getStatus(OrderManager.ORDER_SUCCEED);
					} else {
						GadgetUtil.showServerError(mContext);
						callback.getStatus(OrderManager.ORDER_FAILED);
					}
				} else {
					// As in submitOrderToServer, a null result gives HTTP_ERROR and a non-success
					// status gives ORDER_FAILED after showing a server error.
					callback.getStatus(GlobalConstant.HTTP_ERROR);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

	/**
	 * 获取我的订单信息
	 * 
	 * @param userId
	 *            用户ID
	 * @param callback
	 *            回调
	 */
	public void getMyOrderDetailsFromServer(String userId, final ListCallback<OrderDetail> callback) {

		MyOrderResponse orderResponse = new MyOrderResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 用户id
		SendEntity contentSendEntity = new SendEntity();
		contentSendEntity.setParaName("user_id");
		contentSendEntity.setContentBody(userId);
		entities.add(contentSendEntity);

		WebTask<MyOrderResponse> webTask = new WebTask<MyOrderResponse>(mContext,
				UrlConstant.GET_MY_ORDER, orderResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<MyOrderResponse>() {

			@Override
			public void over(MyOrderResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						// Passes the server's order list on as is; both failure paths pass null.
						List<OrderDetail> orderDetailList = result.order_list;
						callback.setData(orderDetailList);
					} else {
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				} else {
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}
}
