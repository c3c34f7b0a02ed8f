/*
 * Tracks which products the user has collected and toggles them on the server. A SparseArray maps
 * product id to the server's collection id; it stays null until the first server load, is rebuilt
 * by updateCollectionLocal, and changes one entry at a time after an add or remove succeeds.
 * doCollection is the main entry: it loads the map if needed, then removes the product when it is
 * present or adds it when it is absent. Every map change notifies the registered
 * OnCollectionUpdateListener, and each server call runs as a WebTask through
 * GadgetUtil.executeTask and reports to a StatusCallback.
 */
package cn.ralmenex.logic;

import android.content.Context;
import android.util.SparseArray;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Collection;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.AddCollectionResponse;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.CollectionResponse;

import java.util.ArrayList;
import java.util.List;

public class CollectionManager {

    /**
     * Statuses; 0, 1 and 3 are also compared directly with the server status in add and remove.
     */
    public static final int COLLECT_FAILED = 1;
    public static final int COLLECT_SUCCEED = 0;
    public static final int COLLECT_DUPLICATE = 3;
    public static final int HAS_COLLECTED = 5;
    public static final int NOT_COLLECT = 6;
    private Context mContext;
    /**
     * Product id to collection id; null means not yet loaded, and hasCollectProductLocal and
     * getCollectionId read it without a null check, so they need a prior load.
     */
    private SparseArray<String> mCollectionMap = null;
    private static CollectionManager mCollectionManager;
    /**
     * Only one listener is held; setting another replaces it, and null turns notification off.
     */
    private OnCollectionUpdateListener mOnCollectionUpdateListener;

    private CollectionManager(Context context) {
        // Keeps the application context, so the singleton does not keep the caller's activity or
        // other short-lived context.
        mContext = context.getApplicationContext();
    }

    public static CollectionManager getInstant(Context context) {
        if (mCollectionManager == null) {
            mCollectionManager = new CollectionManager(context);
        }
        return mCollectionManager;
    }

    public void setOnCollectionUpdateListener(OnCollectionUpdateListener onCollectionUpdateListener) {
        this.mOnCollectionUpdateListener = onCollectionUpdateListener;
    }

    /**
     * Toggles the product. When the map is null it loads the map first, and a failed load reports
     * COLLECT_FAILED with no toggle sent. When the map is present, the toggle goes out straight
     * away.
     */
    public void doCollection(final String userId, final int productId, final StatusCallback callback) {

        if (mCollectionMap == null) {
            updateMyCollectionLocal(userId, new StatusCallback() {

                @Override
                public void getStatus(int result) {
                    if (result == COLLECT_SUCCEED) {
                        if (hasCollectProductLocal(productId)) {
                            // Passes the exact String instance stored in the map, which
                            // deCollectionCollectionLocal needs in order to find the entry.
                            removeFromCollection(userId, getCollectionId(productId), callback);
                        } else {
                            addToCollection(userId, productId, callback);
                        }
                    } else {
                        callback.getStatus(COLLECT_FAILED);
                    }
                }
            });
        } else {
            if (hasCollectProductLocal(productId)) {
                removeFromCollection(userId, getCollectionId(productId), callback);
            } else {
                addToCollection(userId, productId, callback);
            }
        }
    }

    /**
     * Replaces the map wholesale, so entries the server no longer lists disappear. The listener
     * fires once per entry and once more after the loop: three collections give four
     * notifications, and an empty list gives one.
     */
    private void updateCollectionLocal(List<Collection> result) {
        mCollectionMap = new SparseArray<>();
        for (Collection collection : result) {
            collectionProductLocal(collection.product_id, collection.collection_id);
        }
        if (mOnCollectionUpdateListener != null) {
            mOnCollectionUpdateListener.collectionUpdated();
        }
    }

    /**
     * Putting a product that is already present overwrites its collection id.
     */
    private void collectionProductLocal(int productId, String collectionId) {
        mCollectionMap.put(productId, collectionId);
        if (mOnCollectionUpdateListener != null) {
            mOnCollectionUpdateListener.collectionUpdated();
        }
    }

    private String getCollectionId(int productId) {
        return mCollectionMap.get(productId);
    }

    /**
     * SparseArray.indexOfValue compares with ==, so the id must be the same String instance held
     * in the map, as getCollectionId returns it; an equal but separate string removes nothing.
     * Only the first matching entry is deleted, and the listener fires even when nothing was
     * removed.
     */
    private void deCollectionCollectionLocal(String collectionId) {
        int index = mCollectionMap.indexOfValue(collectionId);
        if (index >= 0) {
            int key = mCollectionMap.keyAt(index);
            mCollectionMap.delete(key);
        }
        if (mOnCollectionUpdateListener != null) {
            mOnCollectionUpdateListener.collectionUpdated();
        }
    }

    /**
     * True when the key is present, even if the stored collection id is null.
     */
    public boolean hasCollectProductLocal(int productId) {
        return mCollectionMap.indexOfKey(productId) >= 0;
    }

    /**
     * Reloads from the server and reports COLLECT_SUCCEED or COLLECT_FAILED; on success the map is
     * rebuilt.
     */
    public void updateMyCollectionLocal(final String userId, final StatusCallback callback) {
        getCollectionFromServer(userId, new ListCallback<Collection>() {
            @Override
            public void setData(List<Collection> result) {
                if (result == null) {
                    callback.getStatus(COLLECT_FAILED);
                } else {
                    updateCollectionLocal(result);
                    callback.getStatus(COLLECT_SUCCEED);
                }
            }
        });
    }

    /**
     * A successful fetch already rebuilds the map before the list is handed on, so this method
     * alone leaves a filled map. On another status or a null response the map is left as it was
     * and null is passed.
     */
    public void getCollectionFromServer(String userId, final ListCallback<Collection> callback) {
        CollectionResponse collectionResponse = new CollectionResponse();
        List<SendEntity> entities = new ArrayList<SendEntity>();
        SendEntity userIdEntity = new SendEntity();
        userIdEntity.setParaName("user_id");
        userIdEntity.setContentBody(userId);
        entities.add(userIdEntity);
        WebTask<CollectionResponse> webTask = new WebTask<CollectionResponse>(mContext,
                UrlConstant.GET_COLLECTION, collectionResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<CollectionResponse>() {
            @Override
            public void over(CollectionResponse response) {
                if (response != null) {
                    if (response.getStatus() == COLLECT_SUCCEED) {
                        List<Collection> collectionList = response.collection_list;
                        updateCollectionLocal(collectionList);
                        callback.setData(collectionList);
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

    public void addToCollection(final String userId, final int productId, final StatusCallback callback) {
        AddCollectionResponse addCollectionResponse = new AddCollectionResponse();
        List<SendEntity> entities = new ArrayList<SendEntity>();
        SendEntity userIdEntity = new SendEntity();
        userIdEntity.setParaName("user_id");
        userIdEntity.setContentBody(userId);
        entities.add(userIdEntity);
        SendEntity productIdEntity = new SendEntity();
        productIdEntity.setParaName("product_id");
        // The product id is sent as its decimal string, so 42 becomes "42".
        productIdEntity.setContentBody("" + productId);
        entities.add(productIdEntity);

        WebTask<AddCollectionResponse> webTask = new WebTask<AddCollectionResponse>(mContext,
                UrlConstant.ADD_COLLECTION, addCollectionResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<AddCollectionResponse>() {
            @Override
            public void over(AddCollectionResponse response) {
                if (response != null) {
                    int status = response.getStatus();
                    if (status == COLLECT_SUCCEED) {
                        // The callback runs before the new entry is stored, so a
                        // hasCollectProductLocal check made inside it still returns false for this
                        // product.
                        callback.getStatus(status);
                        collectionProductLocal(productId, response.collection_id);
                    } else if (status == COLLECT_FAILED) {
                        GadgetUtil.showServerError(mContext);
                        callback.getStatus(status);
                    } else if (status == COLLECT_DUPLICATE) {
                        // Collected elsewhere: the map is read again, so the next toggle removes it.
                        updateMyCollectionLocal(userId, new StatusCallback() {
                            @Override
                            public void getStatus(int result) {
                                callback.getStatus(COLLECT_DUPLICATE);
                            }
                        });
                    } else {
                        // A status other than 0, 1 or 3 is reported the same way as a null
                        // response, as HTTP_ERROR.
                        callback.getStatus(GlobalConstant.HTTP_ERROR);
                    }
                } else {
                    callback.getStatus(GlobalConstant.HTTP_ERROR);
                }
            }
        });
        GadgetUtil.executeTask(webTask);
    }

    /**
     * Removes the collection on the server, then from the map by collection id; see
     * deCollectionCollectionLocal for how that id has to match.
     */
    public void removeFromCollection(String userId, final String collectionId, final StatusCallback callback) {
        BaseServerResponse removeCollectionResponse = new BaseServerResponse();
        List<SendEntity> entities = new ArrayList<>();
        SendEntity userIdEntity = new SendEntity();
        userIdEntity.setParaName("user_id");
        userIdEntity.setContentBody(userId);
        entities.add(userIdEntity);
        SendEntity collectionIdEntity = new SendEntity();
        collectionIdEntity.setParaName("collection_id");
        collectionIdEntity.setContentBody(collectionId);
        entities.add(collectionIdEntity);

        WebTask<BaseServerResponse> webTask = new WebTask<>(mContext,
                UrlConstant.DELETE_COLLECTION, removeCollectionResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<BaseServerResponse>() {
            @Override
            public void over(BaseServerResponse response) {
                if (response != null) {
                    int status = response.getStatus();
                    if (status == COLLECT_SUCCEED) {
                        // Here the map is updated before the callback runs, which is the reverse
                        // of the order in addToCollection.
                        deCollectionCollectionLocal(collectionId);
                        callback.getStatus(status);
                    } else {
                        GadgetUtil.showServerError(mContext);
                        callback.getStatus(status);
                    }
                } else {
                    callback.getStatus(GlobalConstant.HTTP_ERROR);
                }
            }
        });
        GadgetUtil.executeTask(webTask);
    }

    /**
     * Called after each change this manager makes to the collection map, with no details of the
     * change.
     */
    public interface OnCollectionUpdateListener {
        void collectionUpdated();
    }
}
