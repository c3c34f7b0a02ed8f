/*
 * Keeps one in-memory copy of the user's cart for the whole process, keyed by product id, and
 * keeps it in step with the cart web service. updateShopcart replaces the map with the server's
 * list and keeps the local selection. The add, delete and upload paths post to the server first,
 * then refresh or edit the map from their callbacks. Local count and selection edits go straight
 * to the map and notify the registered listeners; totals, the order list and the price check read
 * the selected items. Network paths report SHOPCART_SUCCEED, SHOPCART_FAILED, SHOPCART_NONE or
 * GlobalConstant.HTTP_ERROR through a StatusCallback.
 */
package cn.ralmenex.logic;

import android.content.Context;
import android.util.SparseArray;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.entity.model.PriceChangedProduct;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.entity.model.ShopCartItem;
import cn.ralmenex.entity.model.ShopcartMultiParamItem;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.util.JsonUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.ShopcartResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShopCartLogic {
    /**
     * Created on the first getInstant call and kept for the life of the process; clear() empties
     * it but does not drop the instance.
     */
    private static ShopCartLogic mShopCartLogic;

    /**
     * Codes passed to StatusCallback.getStatus by the server paths below.
     */
    public static int SHOPCART_SUCCEED = 0;
    public static int SHOPCART_FAILED = 1;
    /**
     * Means the list to send was null or empty, so no request was made.
     */
    public static int SHOPCART_NONE = 10;
    // 购物车更新后回调总产品数量
    public interface OnShopCartUpdateListener {
        /**
         * Receives getTotalProductNum(), the sum of every item's count, after a refresh or a
         * rollback.
         */
        public void getTotalProductNumber(int totalNumber);
    }

    // 产品选中状态改变时的回调
    public interface ShopCartItemCheckListener {
        public void check(int product_id, boolean isCheck);
    }

    /**
     * Fired by changeNumber before PostChangeNumListener, with the same id and count.
     */
    public interface NumberChangedListener {
        public void changeNum(int product_id, int num);
    }
    // 移除产品时的监听器
    public interface OnRemoveProductListener{
        /**
         * Fired after a successful single or batch removal, before the caller's callback gets the
         * result.
         */
        public void postRemoved();
    }


    // 产品数量发生改动时的回调
    public interface PostChangeNumListener {
        /**
         * changeNumber passes the product id as item_id.
         */
        public void numberChanged(int item_id, int num);
    }

    /**
     * Replaced on every getInstant call, so requests, toasts and server-error dialogs use
     * whichever Context last asked for the instance.
     */
    private Context mContext;
    private OnShopCartUpdateListener mOnShopCartUpdateListener;
    private ShopCartItemCheckListener mShopCartItemCheckListener;
    private NumberChangedListener mNumberChangedListener;
    private PostChangeNumListener mPostChangeNumListener;
    private OnRemoveProductListener mOnRemoveProductListener;


    /**
     * SparseArray keeps keys in ascending order, so index positions follow product id.
     * updateShopcart and clear swap in a new map, so a reference to the old one goes stale.
     */
    private SparseArray<ShopCartItem> mShopCartMap = new SparseArray<>();//购物车映射表

    /**
     * Counts distinct products, not units; getShopcartCount returns the same value.
     */
    public int getCount() {
        return mShopCartMap.size();
    }

    private ShopCartLogic() {

    }

    /**
     * Reuses the one instance but stores the caller's Context each time.
     */
    public static ShopCartLogic getInstant(Context context) {
        if(mShopCartLogic==null)
            mShopCartLogic = new ShopCartLogic();
        mShopCartLogic.setContext(context);
        return mShopCartLogic;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void setOnShopCartUpdate(OnShopCartUpdateListener listener) {
        this.mOnShopCartUpdateListener = listener;
    }

    public void setOnItemSelectListener(ShopCartItemCheckListener listener) {
        this.mShopCartItemCheckListener = listener;
    }

    public void setOnNumberChanged(NumberChangedListener listener) {
        this.mNumberChangedListener = listener;
    }

    public void setOnPostChangeNumListener(PostChangeNumListener listener) {
        this.mPostChangeNumListener = listener;
    }
    public void setOnRemoveProductListener(OnRemoveProductListener listener){
        this.mOnRemoveProductListener = listener;
    }

    // 从上一次上传成功的数据恢复过来
    public void backToServerProductNumber() {
        // Rolls back unsent local count edits by copying each item's mServerNum, the count from
        // the last refresh, into product_num, then reports the new total. Selection is not
        // touched.
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem product = mShopCartMap.valueAt(i);
            mShopCartMap.valueAt(i).product_num = product.mServerNum;
        }
        if (mOnShopCartUpdateListener != null) {
            mOnShopCartUpdateListener.getTotalProductNumber(getTotalProductNum());
        }
    }

    public void clear() {
        // Drops all items and every listener; the instance and its Context stay.
        mShopCartMap = new SparseArray<>();
        mOnShopCartUpdateListener = null;
        mShopCartItemCheckListener = null;
        mNumberChangedListener = null;
        mPostChangeNumListener =null;
        mOnRemoveProductListener =null;
    }

    /**
     * 综合所有回调完成更新步骤
     */
    public void updateShopcart(String userId, final StatusCallback callback) {
        // With a non-null list, the map is rebuilt and the status callback runs before the
        // total-count listener. A null list, from a failed request or a non-success status, leaves
        // the map as it was and reports SHOPCART_FAILED.
        getShopcartListFromServer(userId, new ListCallback<ShopCartItem>() {
            @Override
            public void setData(List<ShopCartItem> result) {
                if (result != null) {
                    // 将之前的选中状态给记录下来
                    int size = result.size();
                    for (int i = 0; i < size; i++) {
                        // Selection carries over only for products already in the map; every
                        // line keeps the server's count, which a rollback returns to.
                        if (mShopCartMap.get(result.get(i).product_id) != null) {
                            result.get(i).isSelected = mShopCartMap.get(result.get(i).product_id).isSelected;
                        }
                        result.get(i).mServerNum = result.get(i).product_num;// 服务器数量
                    }
                    // Rebuilt from scratch so products no longer on the server disappear locally;
                    // any count edited locally but not uploaded is replaced by the server's count.
                    mShopCartMap = new SparseArray<ShopCartItem>();
                    for (ShopCartItem shopCartItem : result) {
                        mShopCartMap.put(shopCartItem.product_id, shopCartItem);
                    }
                    callback.getStatus(SHOPCART_SUCCEED);
                    if (mOnShopCartUpdateListener != null) {
                        mOnShopCartUpdateListener.getTotalProductNumber(getTotalProductNum());
                    }
                } else {
                    callback.getStatus(SHOPCART_FAILED);
                }
            }
        });
    }

    /**
     * 从服务器获取购物车列表
     *
     * @param userId 用户id
     */
    private void getShopcartListFromServer(String userId, final ListCallback<ShopCartItem> callback) {
        // Fetches the whole cart and hands cart_list to the callback on HTTP_SUCCEED. Any other
        // status shows a server error and hands over null; a null response hands over null without
        // the error dialog.
        ShopcartResponse shopcartResponse = new ShopcartResponse();
        List<SendEntity> entities = new ArrayList<>();
        SendEntity userIdEntity = new SendEntity();
        userIdEntity.setParaName("user_id");
        userIdEntity.setContentBody(userId);
        entities.add(userIdEntity);
        int pageIndex = 1;
        // Page 1 with Integer.MAX_VALUE as page size, sent as "2147483647", so the whole cart
        // comes back in one page.
        int pageSize = Integer.MAX_VALUE;
        SendEntity pageIndexEntity = new SendEntity();
        pageIndexEntity.setParaName("page_num");
        pageIndexEntity.setContentBody("" + pageIndex);
        entities.add(pageIndexEntity);
        SendEntity pageSizeEntity = new SendEntity();
        pageSizeEntity.setParaName("page_size");
        pageSizeEntity.setContentBody("" + pageSize);
        entities.add(pageSizeEntity);

        WebTask<ShopcartResponse> webTask = new WebTask<ShopcartResponse>(mContext, UrlConstant.GET_SHOPCART, shopcartResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<ShopcartResponse>() {
            @Override
            public void over(ShopcartResponse response) {
                if (response != null) {
                    if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {
                        List<ShopCartItem> shopCartItems = response.cart_list;
                        callback.setData(shopCartItems);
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
     * 返回去支付所有需要的商品对象
     */
    public List<OrderProduct> getToAccountProduct() {
        // One order line per selected item, copying taoyx_price into product_price;
        // checkPriceChange later compares that captured price with the refreshed one.
        List<OrderProduct> result = new ArrayList<>();
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem product = mShopCartMap.valueAt(i);
            if (product.isSelected) {
                OrderProduct orderProduct = new OrderProduct();
                orderProduct.product_id = product.product_id;
                orderProduct.product_name = product.product_name;
                orderProduct.product_price = product.taoyx_price;
                orderProduct.product_num = product.product_num;
                orderProduct.product_imgs = product.product_imgs;
                result.add(orderProduct);
            }
        }
        return result;
    }

    public int getShopcartCount() {
        return mShopCartMap.size();
    }

    /**
     * 获得购物车中总的产品数量
     */
    public int getTotalProductNum() {
        // Sums counts over every item, selected or not: items with counts 2 and 3 give 5.
        int allNumber = 0;
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem shopCartItem = mShopCartMap.valueAt(i);
            allNumber += shopCartItem.product_num;
        }
        return allNumber;
    }

    public ShopCartItem itemAt(int pos) {
        // pos is an index in 0..getCount()-1 in product-id order, not a product id.
        return mShopCartMap.valueAt(pos);
    }

    public Product getProductDetail(int productId) {
        // An unknown id gives a Product with only default fields rather than null; only the six
        // fields below are copied.
        ShopCartItem shopcartItem = mShopCartMap.get(productId, null);
        Product product = new Product();
        if (shopcartItem != null) {
            product.product_id = shopcartItem.product_id;
            product.product_name = shopcartItem.product_name;
            product.market_price = shopcartItem.market_price;
            product.taoyx_price = shopcartItem.taoyx_price;
            product.product_num = shopcartItem.product_num;
            product.product_imgs = shopcartItem.product_imgs;
        }
        return product;
    }

    public void selectProduct(int productId, boolean isChecked) {
        // The id must be in the map. The put writes the same object back, and the check listener
        // is told of the new state.
        ShopCartItem item = mShopCartMap.get(productId, null);
        item.isSelected = isChecked;
        mShopCartMap.put(productId, item);
        if (mShopCartItemCheckListener != null) {
            mShopCartItemCheckListener.check(productId, isChecked);
        }
    }

    // 改变数量
    public void changeNumber(int productId, int num) {
        // The id must be in the map. Only the local count changes and mServerNum is left alone, so
        // backToServerProductNumber can still roll this back until the next refresh.
        ShopCartItem item = mShopCartMap.get(productId, null);
        item.product_num = num;
        mShopCartMap.put(productId, item);
        if (mNumberChangedListener != null) {
            mNumberChangedListener.changeNum(productId, num);
        }
        if (mPostChangeNumListener != null) {
            mPostChangeNumListener.numberChanged(productId, num);
        }
    }

    /**
     * 减少一个并同步到两个地方
     */
    public int minusOneItem(int productId) {
        ShopCartItem item = mShopCartMap.get(productId, null);
        // Floors at zero: a count of 1 becomes 0 and stays 0 on later calls. The item stays in the
        // map at zero, and the listeners still fire.
        int number = item.product_num - 1;
        if (number <= 0) {
            number = 0;
        }
        changeNumber(productId, number);
        return number;
    }

    /**
     * 去尝试增加一个产品
     * @param productId 产品id
     */
    public int tryAddOneItem(int productId){
        // Returns what the count would be after one more without changing anything: count 4 gives
        // 5, an unknown id gives 0.
        ShopCartItem item = mShopCartMap.get(productId, null);
        return item != null?item.product_num + 1:0;
    }


    /**
     * 增加一个并同步到两个地方
     */
    public int addOneItem(int productId) {
        // An unknown id is ignored and returns 0; no upper limit is applied, and known ids go
        // through changeNumber so both listeners fire.
        ShopCartItem item = mShopCartMap.get(productId, null);
        int i = 0;
        if (item != null) {
            i = item.product_num + 1;
            changeNumber(productId, i);
        }
        return i;
    }

    /**
     * 全选或者全不选
     *
     */
    public void selectAll(boolean isSelect) {
        // Goes through selectProduct, so the check listener fires once per item.
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem item = mShopCartMap.valueAt(i);
            selectProduct(item.product_id, isSelect);
        }
    }

    /**
     * 同步本地购物车到服务器
     */
    public void updateLocalToServer(final StatusCallback callback) {
        // Uploads every item's current count, selected or not, as one batch that overwrites the
        // server's counts, then refreshes from the server. After a successful upload the caller
        // gets SHOPCART_SUCCEED even if the refresh fails; only a toast shows. An empty cart makes
        // the upload report SHOPCART_NONE, which reaches the caller as SHOPCART_FAILED.
        List<ShopcartMultiParamItem> shopcartList = new ArrayList<>();
        final String userId = MUserManager.getInstant(mContext).getUserId();
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem shopCartItem = mShopCartMap.valueAt(i);
            ShopcartMultiParamItem shopcartMultiParamItem = new ShopcartMultiParamItem();
            shopcartMultiParamItem.product_id = "" + shopCartItem.product_id;
            shopcartMultiParamItem.product_num = "" + shopCartItem.product_num;
            shopcartMultiParamItem.user_id = userId;
            shopcartList.add(shopcartMultiParamItem);
        }
        addOrUpdateShopcartOnServer(shopcartList, new StatusCallback() {
            @Override
            public void getStatus(int result) {
                if (result == SHOPCART_SUCCEED) {
                    updateShopcart(userId, new StatusCallback() {
                        @Override
                        public void getStatus(int result) {
                            if (result != SHOPCART_SUCCEED) {
                                GadgetUtil.showShortToastCenter(mContext, "初始化购物车失败");
                            }
                            callback.getStatus(SHOPCART_SUCCEED);
                        }
                    });
                } else {
                    callback.getStatus(SHOPCART_FAILED);
                }
            }
        });
    }

    /**
     * 移除一件商品
     *
     * @param productId 商品Id
     * @param callback  回调
     */
    public void removeOneItem(final int productId, final StatusCallback callback) {
        // Removes the product locally only after the server confirms the delete. An id not in the
        // map fails at once without a request; server failure codes, including HTTP_ERROR, are
        // passed on unchanged.
        List<ShopcartMultiParamItem> shopcartList = new ArrayList<>();
        final String userId = MUserManager.getInstant(mContext).getUserId();
        ShopCartItem shopCartItem = mShopCartMap.get(productId);
        if (shopCartItem == null) {
            callback.getStatus(SHOPCART_FAILED);
        } else {
            ShopcartMultiParamItem item = new ShopcartMultiParamItem();
            item.user_id = userId;
            item.product_id = "" + productId;
            shopcartList.add(item);
            deleteShopcartOnServer(shopcartList, new StatusCallback() {
                @Override
                public void getStatus(int result) {
                    if (result == SHOPCART_SUCCEED) {
                        mShopCartMap.remove(productId);
                        if(mOnRemoveProductListener != null){
                            mOnRemoveProductListener.postRemoved();
                        }
                        callback.getStatus(SHOPCART_SUCCEED);
                    } else {
                        callback.getStatus(result);
                    }
                }
            });
        }
    }

    /**
     * 从购物车移除被选中商品
     *
     * @param callback 结果回调
     */
    public void handleRemove(final StatusCallback callback) {
        // Deletes all selected products in one request. With nothing selected, the delete reports
        // SHOPCART_NONE without a request, and that code reaches the callback as is.
        final List<ShopcartMultiParamItem> shopcartList = new ArrayList<>();
        final String userId = MUserManager.getInstant(mContext).getUserId();
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem shopCartItem = mShopCartMap.valueAt(i);
            if (shopCartItem.isSelected) {
                ShopcartMultiParamItem item = new ShopcartMultiParamItem();
                item.user_id = userId;
                item.product_id = "" + shopCartItem.product_id;
                shopcartList.add(item);
            }
        }
        deleteShopcartOnServer(shopcartList, new StatusCallback() {
            @Override
            public void getStatus(int result) {
                if (result == SHOPCART_SUCCEED) {
                    // The ids sent are removed, so selection changes made during the request
                    // don't change what is removed locally.
                    for (ShopcartMultiParamItem item : shopcartList) {
                        // The ids were built from ints above, so parsing them back always
                        // succeeds.
                        mShopCartMap.remove(Integer.parseInt(item.product_id));
                    }
                    if(mOnRemoveProductListener !=null) {
                        mOnRemoveProductListener.postRemoved();
                    }
                    callback.getStatus(SHOPCART_SUCCEED);
                }else{
                    callback.getStatus(result);
                }
            }
        });
    }

    public double getToAccountAllMoney() {
        double money = 0;
        // Selected subtotal plus shipping; getShipFee computes the subtotal again on its own.
        money = getToAccountMoney() + getShipFee();
        return money;
    }

    public double getToAccountMoney() {
        // Adds taoyx_price times product_num for each selected item through GadgetUtil.mul and
        // GadgetUtil.add; unselected items add nothing.
        double allMoney = 0;
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem shopCartItem = mShopCartMap.valueAt(i);
            if (shopCartItem.isSelected) {
                allMoney = GadgetUtil.add(allMoney,GadgetUtil.mul(shopCartItem.taoyx_price,shopCartItem.product_num));
            }
        }
        return allMoney;
    }

    public double getShipFee(){
        // The fee depends on the selected subtotal and comes from
        // GlobalSettingManager.getFinalSendFee.
        double allMoney = getToAccountMoney();
        return GlobalSettingManager.getInstant(mContext).getFinalSendFee(allMoney);
    }

    /**
     * 计算购物车中被选中商品的数目
     * @return 选中商品数量
     */
    public int getAllSelectedProductNumber() {
        // Counts units, not lines: selected items with counts 2 and 1 give 3; unselected items are
        // skipped.
        int allNumber = 0;
        int size = mShopCartMap.size();
        for (int i = 0; i < size; i++) {
            ShopCartItem shopCartItem = mShopCartMap.valueAt(i);
            if (shopCartItem.isSelected) {
                allNumber += shopCartItem.product_num;
            }
        }
        return allNumber;
    }

    public int getProductNum(int productId) {
        // Gives 0 for a product not in the cart, which addShopcartOnServer uses as the starting
        // count.
        ShopCartItem item = mShopCartMap.get(productId, null);
        return item == null ? 0 : item.product_num;
    }

    // 在到支付之前判断一下每个产品的价格有没有发生变化
    public void checkPriceChange(final List<OrderProduct> toSubmitProducts, final StatusCallback callback) {
        // Refreshes the cart first, which also replaces unsent local counts, then compares each
        // submitted product's captured price with its new taoyx_price. Each mismatch is added to
        // OrderManager.PriceChangedProducts, which this method never empties. The callback gets
        // SHOPCART_FAILED for a missing product, a changed price or a failed refresh.
        String userId = MUserManager.getInstant(mContext).getUserId();
        updateShopcart(userId, new StatusCallback() {
            @Override
            public void getStatus(int result) {
                if (result == SHOPCART_SUCCEED) {
                    boolean checkResult = true;
                    for (OrderProduct orderProduct : toSubmitProducts) {
                        // Each submitted product must still be in the refreshed cart; one that is
                        // not fails the check.
                        ShopCartItem currentItem = mShopCartMap.get(orderProduct.product_id);
                        if (currentItem == null) {
                            checkResult = false;
                            continue;
                        }
                        Double currentPrice = currentItem.taoyx_price;
                        Double prePrice = orderProduct.product_price;
                        // Boxed equals is an exact comparison, so any difference in the double
                        // values counts as a change.
                        if (!prePrice.equals(currentPrice)) {
                            checkResult = false;
                            PriceChangedProduct priceChangedPro = new PriceChangedProduct();

                            priceChangedPro.productName = orderProduct.product_name;
                            priceChangedPro.prePrice = prePrice;
                            priceChangedPro.currentPrice = currentPrice;
                            OrderManager.PriceChangedProducts.add(priceChangedPro);
                        }
                    }
                    if (checkResult) {
                        callback.getStatus(SHOPCART_SUCCEED);
                    } else {
                        callback.getStatus(SHOPCART_FAILED);
                    }
                } else {
                    GadgetUtil.showShortToastCenter(mContext, "网络异常，请稍后重试");
                    callback.getStatus(SHOPCART_FAILED);
                }
            }
        });
    }


    /**
     * 从服务器加载购物车，不需要在Response中加入call back
     */
    private void initShopcartWithoutResponse() {
        // A refresh with no caller to tell, started after each successful add or update upload. It
        // is skipped when the user is not logged in, and a failure shows only a toast.
        if (MUserManager.getInstant(mContext).getLoginState()) {
            String userId = MUserManager.getInstant(mContext).getUserId();
            ShopCartLogic.getInstant(mContext).updateShopcart(userId, new StatusCallback() {
                @Override
                public void getStatus(int result) {
                    if (result != SHOPCART_SUCCEED) {
                        GadgetUtil.showShortToastCenter(mContext, "初始化购物车失败");
                    }
                }
            });
        }
    }

    /**
     * 先刷新购物车，再把增加后的数目添加到服务器
     * @param productId    产品Id
     * @param productNum   要增加数目
     * @param userId       用户id
     * @param callback     结果回调
     */
    public void addShopcartOnServer(final int productId, final int productNum, final String userId, final StatusCallback callback) {
        // Refreshes first so the added quantity is applied to the server's current count. With 2
        // on the server and productNum 3, it uploads 5; a product not yet in the cart starts from
        // 0. The upload overwrites that product's count.
        updateShopcart(userId, new StatusCallback() {
            @Override
            public void getStatus(int result) {
                if (result == SHOPCART_SUCCEED) {
                    List<ShopcartMultiParamItem> shopcartList = new ArrayList<>();
                    ShopcartMultiParamItem shopcartMultiParamItem = new ShopcartMultiParamItem();
                    shopcartMultiParamItem.product_id = "" + productId;
                    int newProductNum = getProductNum(productId) + productNum;
                    shopcartMultiParamItem.product_num = "" + newProductNum;
                    shopcartMultiParamItem.user_id = userId;
                    shopcartList.add(shopcartMultiParamItem);
                    addOrUpdateShopcartOnServer(shopcartList, callback);
                } else {
                    GadgetUtil.showShortToastCenter(mContext, "初始化购物车失败");
                    callback.getStatus(SHOPCART_FAILED);
                }
            }
        });
    }

    /**
     * 直接在服务上添加一批商品，会覆盖之前的添加商品数量
     *
     * @param shopcartList 商品清单
     * @param callback     结果回调
     */
    private void addOrUpdateShopcartOnServer(List<ShopcartMultiParamItem> shopcartList, final StatusCallback callback) {
        // A null or empty list reports SHOPCART_NONE and sends nothing.
        if(shopcartList==null||shopcartList.size()==0){
            callback.getStatus(SHOPCART_NONE);
            return;
        }
        final BaseServerResponse baseServerResponse = new BaseServerResponse();
        List<SendEntity> entities = new ArrayList<>();
        SendEntity shopcartEntity = new SendEntity();
        shopcartEntity.setParaName("cart_list");
        try {
            // The whole list goes as one JSON string under cart_list.
            shopcartEntity.setContentBody(JsonUtil.getJsonString(shopcartList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        entities.add(shopcartEntity);
        WebTask<BaseServerResponse> webTask = new WebTask<BaseServerResponse>(mContext, UrlConstant
                .CART_ADD_UPDATE_MULTI, baseServerResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {
            @Override
            public void over(BaseServerResponse response) {
                if (response != null) {
                    if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {
                        // The caller hears of success before the follow-up refresh starts, so the
                        // map may still hold old counts at that point.
                        callback.getStatus(SHOPCART_SUCCEED);
                        initShopcartWithoutResponse();
                    } else {
                        GadgetUtil.showServerError(mContext);
                        callback.getStatus(SHOPCART_FAILED);
                    }
                } else {
                    // No response at all gives GlobalConstant.HTTP_ERROR rather than one of the
                    // SHOPCART codes.
                    callback.getStatus(GlobalConstant.HTTP_ERROR);
                }
            }
        });
        GadgetUtil.executeTask(webTask);
    }

    /**
     * 删除用户购物车上的商品
     *
     * @param shopcartList 要删除的商品Id
     * @param callback     结果回调
     */
    private void deleteShopcartOnServer(List<ShopcartMultiParamItem> shopcartList, final StatusCallback callback) {
        // A null or empty list reports SHOPCART_NONE and sends nothing.
        if(shopcartList==null||shopcartList.size()==0){
            callback.getStatus(SHOPCART_NONE);
            return;
        }
        final BaseServerResponse baseServerResponse = new BaseServerResponse();
        List<SendEntity> entities = new ArrayList<>();
        SendEntity shopcartEntity = new SendEntity();
        shopcartEntity.setParaName("cart_list");
        try {
            shopcartEntity.setContentBody(JsonUtil.getJsonString(shopcartList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        entities.add(shopcartEntity);
        WebTask<BaseServerResponse> webTask = new WebTask<BaseServerResponse>(mContext, UrlConstant
                .CART_DELETE_MULTI, baseServerResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {
            @Override
            public void over(BaseServerResponse response) {
                if (response != null) {
                    if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {
                        // The map is not changed here; removeOneItem and handleRemove remove
                        // entries themselves on success.
                        callback.getStatus(SHOPCART_SUCCEED);
                    } else {
                        GadgetUtil.showServerError(mContext);
                        callback.getStatus(SHOPCART_FAILED);
                    }
                } else {
                    callback.getStatus(GlobalConstant.HTTP_ERROR);
                }
            }
        });
        GadgetUtil.executeTask(webTask);
    }
}
