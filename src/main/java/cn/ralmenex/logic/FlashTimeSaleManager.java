/*
 * Requests the current flash-sale products from the web service and passes the returned list to a
 * ListCallback. The instance keeps the first Context it was given. The callback gets null both
 * when no reply arrives and when the status is not a success; only the second case shows the
 * server-error message.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.model.FlashSaleProduct;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.FlashSaleProductsResponse;

import java.util.List;

public class FlashTimeSaleManager {
	private static FlashTimeSaleManager mFlashTimeSaleManager;
	private Context mContext;

	public static FlashTimeSaleManager getInstant(Context context) {
		if (mFlashTimeSaleManager == null) {
			mFlashTimeSaleManager = new FlashTimeSaleManager(context);
		}
		return mFlashTimeSaleManager;
	}

	private FlashTimeSaleManager(Context context) {
		this.mContext = context;
	}

	public void getFlashProductsFromServer(
			final ListCallback<FlashSaleProduct> callback) {
		FlashSaleProductsResponse getFlashProducts = new FlashSaleProductsResponse();
		// The request carries no parameters, hence the null parameter list.
		WebTask<FlashSaleProductsResponse> getFlashProductsTask = new WebTask<FlashSaleProductsResponse>(
				mContext, UrlConstant.GET_FLASH_SALE_PRODUCTS,
				getFlashProducts, null);
		getFlashProductsTask
				.setCallBack(new WebserviceCallBack<FlashSaleProductsResponse>() {

					@Override
					public void over(FlashSaleProductsResponse result) {
						if (result != null) {
							if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
								List<FlashSaleProduct> list = result.flash_sale_list;
								callback.setData(list);
							} else {
								GadgetUtil.showServerError(mContext);
								callback.setData(null);
							}
						} else {
							callback.setData(null);
						}
					}
				});
		GadgetUtil.executeTask(getFlashProductsTask);
	}
}
