/*
 * Checks in the background, one request per order product and in list order, whether a user may
 * buy each product's quantity, and stops at the first product that fails. onPostExecute then shows
 * an over-limit or server error toast and passes the overall result to the callback set through
 * setCallback. An empty list sends no requests and reports true.
 */
package cn.ralmenex.webserivice.processor;

import android.content.Context;
import android.os.AsyncTask;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.response.UserOutLimitationResponse;
import cn.ralmenex.webservice.http.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class CheckNum extends AsyncTask<Void, Void, Void>{
	String userId;
	Context mContext;
	List<OrderProduct> orderProductList;
	MSimpleCallback<Boolean> callback;
	boolean isOk = true;
	int realnum;
	OrderProduct mOrderProduct = null;
	
	public CheckNum(String userId,Context context, List<OrderProduct> orderList) {
		mContext = context;
		orderProductList = orderList;
		this.userId = userId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for (OrderProduct orderProduct : orderProductList) {
			if(isOk == false)
			{
				break;
			}
			
			List<SendEntity> entities = new ArrayList<SendEntity>();
			SendEntity userIdEntity = new SendEntity();
			userIdEntity.setParaName("user_id");
			userIdEntity.setContentBody(userId + "");
			entities.add(userIdEntity);
			
			int product_id = orderProduct.product_id;
			SendEntity productIdEntity = new SendEntity();
			productIdEntity.setParaName("product_id");
			productIdEntity.setContentBody(product_id + "");
			entities.add(productIdEntity);

			int num = orderProduct.product_num;
			SendEntity numEntity = new SendEntity();
			numEntity.setParaName("num");
			numEntity.setContentBody(num + "");
			entities.add(numEntity);
			
			// This instance only supplies the response class; the parsed server reply replaces it.
			UserOutLimitationResponse response = new UserOutLimitationResponse();
			
			try {
				response = WebServiceManager.getServerResponse(
					UrlConstant.GET_USER_PRODUCT_LIMITATION,null, entities,
					response.getClass());

				if(response.getStatus() == GlobalConstant.HTTP_SUCCEED)
				{
					if(response.limitation >= 0)
					{
						isOk = true;
					}else
					{
						mOrderProduct = orderProduct;
						// A negative limitation is read as how far the quantity exceeds the limit,
						// so ordering 5 with limitation -2 gives an allowed count of 3.
						realnum = orderProduct.product_num + response.limitation;
						isOk =false;
					}
				}else
				{
					// A non-success status or an exception also fails the check but leaves
					// mOrderProduct null, which selects the server error toast.
					isOk = false;
				}
			} catch (Exception e) {
				isOk = false;
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	public void setCallback(MSimpleCallback<Boolean> c)
	{
		callback = c;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//false 提醒超出限购
		if(!isOk)
		{
			if(mOrderProduct != null)
			{
				GadgetUtil.showLongToastCenter(mContext, "【超出限购数量】\n商品："+ mOrderProduct.product_name  + " 限购"+ realnum + "件");
			}else
			{
				GadgetUtil.showServerError(mContext);
			}
			
		}
		
		// The callback must be set before the task finishes, or the result is dropped.
		if(callback != null)
		{
			callback.setData(isOk);
		}
	}
}
