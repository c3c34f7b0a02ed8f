/*
 * Fetches product details and purchase limits from the server and keeps fetched products in a
 * SparseArray keyed by product id. getProductDetail answers from that map only when caching has
 * been switched on through setCache and an entry exists. Otherwise it fetches the product, then
 * its limitation, attaches the limitation, stores the product and passes it on. Static helpers
 * split a comma-separated image string into lists. One instance is shared, and its context is
 * replaced on each getInstant call.
 */
package cn.ralmenex.logic;

import android.content.Context;
import android.util.SparseArray;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Limitation;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.LimitationResponse;
import cn.ralmenex.webserivice.response.ProductDetailResponse;
import cn.ralmenex.webserivice.response.UserOutLimitationResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 产品细节管理
 * 
 */
public class ProductManager {
	/**
	 * 默认初始缓存容量
	 */
	private static final int DEFAULT_SIZE = 30;
	/**
	 * 自身实例
	 */
	private static ProductManager mProductManager;
	/**
	 * 当前上下文
	 */
	private Context mContext;
	/**
	 * 是否对商品进行缓存
	 */
	private boolean mCacheProduct = false;
	/**
	 * 商品信息缓存变量
	 */
	private SparseArray<Product> mProductCache;

	/**
	 * 初始化
	 */
	private ProductManager() {
		// Starts with room for 30 entries; clear() builds a new map with SparseArray's default
		// capacity instead.
		mProductCache = new SparseArray<Product>(DEFAULT_SIZE);
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            当前上下文
	 * @return 实例
	 */
	public static ProductManager getInstant(Context context) {
		// Lazily creates the single instance; each call overwrites the stored context used by
		// later server calls.
		if (mProductManager == null)
			mProductManager = new ProductManager();

		mProductManager.setContext(context);
		return mProductManager;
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
	 * 获得默认产品图片
	 * 
	 * @param productImages
	 *            图片列表
	 * @return 默认图片Url
	 */
	public static String getDefaultProductImg(String productImages) {
		// Returns the first non-empty entry, or "" when the string is null or has no entries, e.g.
		// ",a.jpg,b.jpg" gives "a.jpg".
		List<String> imgUrlList = getProductImages(productImages);

		if (imgUrlList != null && imgUrlList.size() > 0)
			return imgUrlList.get(0);
		return "";
	}

	/**
	 * 清空缓存数据
	 */
	public void clear() {
		mProductCache = new SparseArray<Product>();
	}

	/**
	 * 获取产品图片列表
	 * 
	 * @param productImages
	 *            产品图片字符串
	 * @return 产品图片列表
	 */
	public static List<String> getProductImages(String productImages) {
		if (productImages == null)
			return null;

		// split drops trailing empty strings and the loop drops inner ones, e.g. "a.jpg,,b.jpg,"
		// gives ["a.jpg", "b.jpg"].
		String[] urlArray = productImages.split(",");

		List<String> outList = new ArrayList<String>();

		for (int i = 0; i < urlArray.length; i++) {
			if (!urlArray[i].equals("")) {
				outList.add(urlArray[i]);
			}

		}
		return outList;
	}

	/**
	 * 根据商品图片组url获取带图片服务器地址的的数组
	 * 
	 * @param productImages
	 *            商品图片组url
	 * @return 返回数组
	 */
	public static List<String> getProductImagesUrl(String productImages) {
		if (productImages != null) {
			// Unlike getProductImages, empty entries are kept, and each entry is passed through
			// GadgetUtil.getImageUrl in place.
			String[] urlArray = productImages.split(",");

			for (int i = 0; i < urlArray.length; i++) {
				urlArray[i] = GadgetUtil.getImageUrl(urlArray[i]);
			}
			// Arrays.asList returns a fixed-size list backed by the array, so add or remove on it
			// throws UnsupportedOperationException.
			return Arrays.asList(urlArray);
		}
		return null;
	}

	/**
	 * 是否对商品进行缓存,缓存后获取商品等信息将会进行快速响应
	 * 
	 * @param isCache
	 *            是否缓存
	 */
	public void setCache(boolean isCache) {
		// The flag only governs reads: getProductDetail stores every fetched product in the map
		// whether or not caching is on.
		mCacheProduct = isCache;
	}

	/**
	 * 获取产品
	 *
	 */
	public void getProductDetail(final int productId, final MSimpleCallback<Product> callback) {
		// SparseArray.get with a default returns null for an id that was never stored.
		final Product product = mProductCache.get(productId, null);

		if (mCacheProduct && product != null) {
			callback.setData(product);
		} else {
			getProductFromServer(productId, new MSimpleCallback<Product>() {

				@Override
				public void setData(final Product productCopy) {

					// The limitation is fetched after the product arrives, even when the product
					// came back null.
					getLimitation(productId, new MSimpleCallback<Limitation>() {

						@Override
						public void setData(Limitation result) {
							if (productCopy != null) {
								// A failed limitation fetch leaves limitation null on a product
								// that is still stored. Only non-null products enter the map.
								productCopy.limitation = result;
								mProductCache.put(productId, productCopy);
							}
							// The caller gets null when the product fetch failed.
							callback.setData(productCopy);
						}
					});
				}
			});

		}
	}

	/**
	 * 获取产品的购买限制信息
	 * 
	 * @param productId
	 *            产品Id
	 * @param callback
	 *            回调函数
	 */
	public void getLimitation(int productId, final MSimpleCallback<Limitation> callback) {
		LimitationResponse limitationResponse = new LimitationResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 商品id

		SendEntity productIdSendEntity = new SendEntity();
		productIdSendEntity.setParaName("product_id");
		productIdSendEntity.setContentBody("" + productId);
		entities.add(productIdSendEntity);

		WebTask<LimitationResponse> webTask = new WebTask<LimitationResponse>(mContext,
				UrlConstant.GET_PRODUCT_LIMITATION, limitationResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<LimitationResponse>() {

			@Override
			public void over(LimitationResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						Limitation limitation = result.limitation;
						callback.setData(limitation);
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
	
	/**
	 * 获取用户的购买限量信息
	 * @param userId 用户id
	 * @param productId 产品id
	 * @param callback 回调函数
	 */
	public void getUserLimitation(String userId, int productId, int number,final MSimpleCallback<Integer> callback){
		
		UserOutLimitationResponse limitationResponse = new UserOutLimitationResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 用户id

		SendEntity userIdSendEntity = new SendEntity();
		userIdSendEntity.setParaName("user_id");
		// String concatenation turns a null userId into the text "null".
		userIdSendEntity.setContentBody("" + userId);
		entities.add(userIdSendEntity);
		
		// 商品id

		SendEntity productIdSendEntity = new SendEntity();
		productIdSendEntity.setParaName("product_id");
		productIdSendEntity.setContentBody("" + productId);
		entities.add(productIdSendEntity);
		
		SendEntity numSendEntity = new SendEntity();
		numSendEntity.setParaName("num");
		numSendEntity.setContentBody("" + number);
		entities.add(numSendEntity);

		WebTask<UserOutLimitationResponse> webTask = new WebTask<UserOutLimitationResponse>(mContext,
				UrlConstant.GET_USER_PRODUCT_LIMITATION, limitationResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<UserOutLimitationResponse>() {

			@Override
			public void over(UserOutLimitationResponse result) {
				// Combines the null and status checks; unlike getLimitation, a failure shows no
				// server error message.
				if (result != null && result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
					callback.setData(result.limitation);
				}else{
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(webTask);
	}

	/**
	 * 从服务器获取产品
	 * 
	 * @param productId
	 *            产品Id
	 * @param callback
	 *            回调
	 */
	private void getProductFromServer(int productId, final MSimpleCallback<Product> callback) {
		ProductDetailResponse productDetailResponse = new ProductDetailResponse();

		List<SendEntity> entities = new ArrayList<SendEntity>();

		// 商品id

		SendEntity productIdSendEntity = new SendEntity();
		productIdSendEntity.setParaName("product_id");
		productIdSendEntity.setContentBody("" + productId);
		entities.add(productIdSendEntity);

		WebTask<ProductDetailResponse> webTask = new WebTask<ProductDetailResponse>(mContext,
				UrlConstant.GET_PRODUCT_BY_ID, productDetailResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<ProductDetailResponse>() {

			@Override
			public void over(ProductDetailResponse result) {
				// A null result and a non-success status both pass null, and only the non-success
				// case shows a server error.
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						Product product = result.product;
						callback.setData(product);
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
