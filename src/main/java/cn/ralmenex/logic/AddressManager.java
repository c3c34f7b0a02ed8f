/*
 * Wraps the server calls for a user's delivery addresses and the area list behind one lazily
 * created instance. Each operation builds SendEntity parameters, pairs them with a response object
 * in a WebTask, sets a WebserviceCallBack and hands the task to GadgetUtil.executeTask, so results
 * reach the caller through a StatusCallback or ListCallback rather than a return value. The area
 * list is cached in mAddressAreaList after its first non-null load. Add, update and delete can
 * chain into setDefaultAddress, which then asks MUserManager to refresh user info, and the
 * caller's callback fires from that last step.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.entity.model.AddressArea;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.AddressAreaResponse;
import cn.ralmenex.webserivice.response.AddressListResponse;
import cn.ralmenex.webserivice.response.UpdateAddressResponse;

import java.util.ArrayList;
import java.util.List;

public class AddressManager {

    /**
     * Sent as address_id to the set-default endpoint when the default is being cleared rather than
     * chosen.
     */
    public static final String CANCLE_DEFAULT_ADDRESS = "-1";

    /**
     * Statuses given to StatusCallback; 0 is also the server status that every response check here
     * treats as success, and any other server status is passed through unchanged, so callers can
     * see codes besides 0 and 1.
     */
    public static final int ADDRESS_OPR_FAILED = 1;

    public static final int ADDRESS_OPR_SUCCEED = 0;

    /**
     * Context from the first getInstant call, used for every WebTask and server error display.
     */
    private Context mContext;

    private static AddressManager mAddressManager;

    /**
     * Area cache, null until initAreaList receives a non-null list; once set it is kept for the
     * life of the instance.
     */
    List<AddressArea> mAddressAreaList = null;

    private AddressManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance on first use; only the first caller's context is stored and
     * later contexts are ignored.
     */
    public static AddressManager getInstant(Context context) {
        if (mAddressManager == null) {
            mAddressManager = new AddressManager(context);
        }
        return mAddressManager;
    }

    /**
     * Returns the cached areas, or null if initAreaList has not yet succeeded; it does not start a
     * load.
     */
    public List<AddressArea> getArea() {
        return mAddressAreaList;
    }

    /**
     * Reports success at once when areas are cached; otherwise it loads them and caches only a
     * non-null list, so a failed load leaves the cache null and the next call tries again.
     */
    public void initAreaList(final StatusCallback callback) {
        if (mAddressAreaList != null) {
            callback.getStatus(ADDRESS_OPR_SUCCEED);
        } else {
            getAddressAreaListFromServer(new ListCallback<AddressArea>() {

                @Override
                public void setData(List<AddressArea> result) {
                    if (result != null) {
                        mAddressAreaList = result;
                        callback.getStatus(ADDRESS_OPR_SUCCEED);
                    } else {
                        callback.getStatus(ADDRESS_OPR_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Fetches areas and passes the list on status 0, or null on another status (after showing a
     * server error) or on a null response; this method itself does not fill the cache.
     */
    public void getAddressAreaListFromServer(final ListCallback<AddressArea> callback) {

        AddressAreaResponse addressAreaResponse = new AddressAreaResponse();
        // The entity list is null because the area request carries no parameters.
        WebTask<AddressAreaResponse> webTask = new WebTask<AddressAreaResponse>(mContext,
                UrlConstant.GET_ADDRESS_AREA, addressAreaResponse, null);

        webTask.setCallBack(new WebserviceCallBack<AddressAreaResponse>() {
            @Override
            public void over(AddressAreaResponse response) {
                if (response != null) {
                    if (response.getStatus() == ADDRESS_OPR_SUCCEED) {
                        List<AddressArea> addressAreaList = response.address_area_list;
                        callback.setData(addressAreaList);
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
     * Makes sure areas are loaded first, then requests the user's addresses.
     */
    public void getAddressListFromServer(final String userId, final ListCallback<Address> callback) {
        initAreaList(new StatusCallback() {

            @Override
            public void getStatus(int result) {
                AddressListResponse addressListResponse = new AddressListResponse();
                List<SendEntity> entities = new ArrayList<SendEntity>();
                SendEntity userIdEntity = new SendEntity();
                userIdEntity.setParaName("user_id");
                userIdEntity.setContentBody(userId);
                entities.add(userIdEntity);

                WebTask<AddressListResponse> webTask = new WebTask<AddressListResponse>(mContext,
                        UrlConstant.GET_USER_ADDRESS, addressListResponse, entities);
                webTask.setCallBack(new WebserviceCallBack<AddressListResponse>() {
                    @Override
                    public void over(AddressListResponse response) {
                        if (response != null) {
                            // Same rule as the area fetch: the list on status 0, otherwise null,
                            // with the server error shown only when a response arrived carrying
                            // another status.
                            if (response.getStatus() == ADDRESS_OPR_SUCCEED) {
                                List<Address> addressList = response.address_list;
                                callback.setData(addressList);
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
        });
    }

    /**
     * Posts a new address with six fields: user id, name, mobile, fixed phone, area and street
     * address. When the address is flagged default, a successful add continues into
     * setDefaultAddress, and the caller hears back only after that chain ends.
     */
    public void addAddressToServer(final Address address, final StatusCallback callback) {
        UpdateAddressResponse updateAddressResponse = new UpdateAddressResponse();
        List<SendEntity> entities = new ArrayList<SendEntity>();
        SendEntity userIdEntity = new SendEntity();
        userIdEntity.setParaName("user_id");
        userIdEntity.setContentBody(address.user_id);
        entities.add(userIdEntity);
        SendEntity receiverNameEntity = new SendEntity();
        receiverNameEntity.setParaName("receiver_name");
        receiverNameEntity.setContentBody(address.receiver_name);
        entities.add(receiverNameEntity);
        SendEntity receiverTelephoneEntity = new SendEntity();
        receiverTelephoneEntity.setParaName("receiver_telephone");
        receiverTelephoneEntity.setContentBody(address.receiver_telephone);
        entities.add(receiverTelephoneEntity);
        SendEntity receiverFixedPhoneEntity = new SendEntity();
        receiverFixedPhoneEntity.setParaName("receiver_fixed_phone");
        receiverFixedPhoneEntity.setContentBody(address.receiver_fixed_phone);
        entities.add(receiverFixedPhoneEntity);
        SendEntity receiverAreaEntity = new SendEntity();
        receiverAreaEntity.setParaName("receiver_area");
        receiverAreaEntity.setContentBody(address.receiver_area);
        entities.add(receiverAreaEntity);
        SendEntity receiverAddressEntity = new SendEntity();
        receiverAddressEntity.setParaName("receiver_address");
        receiverAddressEntity.setContentBody(address.receiver_address);
        entities.add(receiverAddressEntity);

        WebTask<UpdateAddressResponse> webTask = new WebTask<UpdateAddressResponse>(mContext,
                UrlConstant.ADD_USER_ADDRESS, updateAddressResponse, entities);

        webTask.setCallBack(new WebserviceCallBack<UpdateAddressResponse>() {
            @Override
            public void over(UpdateAddressResponse response) {
                if (response != null) {
                    int status = response.getStatus();
                    if (response.getStatus() == ADDRESS_OPR_SUCCEED) {
                        if (address.isDefault == Address.DEFAULT_ADDRESS) {
                            // Uses response.address_id, the id returned for the new record, not a
                            // field of the passed address.
                            setDefaultAddress(true, response.address_id, address.user_id, callback);
                        } else {
                            callback.getStatus(ADDRESS_OPR_SUCCEED);
                        }
                    } else {
                        GadgetUtil.showServerError(mContext);
                        callback.getStatus(status);
                    }
                } else {
                    // A null response is reported as GlobalConstant.HTTP_ERROR, not
                    // ADDRESS_OPR_FAILED.
                    callback.getStatus(GlobalConstant.HTTP_ERROR);
                }
            }
        });
        GadgetUtil.executeTask(webTask);
    }

    /**
     * Sends the edited fields keyed by address_id rather than user_id; address.user_id is still
     * read afterwards if the default has to change. address_id must be non-null, since equals is
     * called on it after a successful save.
     */
    public void updateAddressToServer(final Address address, final StatusCallback callback) {
        UpdateAddressResponse updateAddressResponse = new UpdateAddressResponse();
        List<SendEntity> entities = new ArrayList<SendEntity>();
        SendEntity addressIdEntity = new SendEntity();
        addressIdEntity.setParaName("address_id");
        addressIdEntity.setContentBody(address.address_id);
        entities.add(addressIdEntity);
        SendEntity receiverNameEntity = new SendEntity();
        receiverNameEntity.setParaName("receiver_name");
        receiverNameEntity.setContentBody(address.receiver_name);
        entities.add(receiverNameEntity);
        SendEntity receiverTelephoneEntity = new SendEntity();
        receiverTelephoneEntity.setParaName("receiver_telephone");
        receiverTelephoneEntity.setContentBody(address.receiver_telephone);
        entities.add(receiverTelephoneEntity);
        SendEntity receiverFixedPhoneEntity = new SendEntity();
        receiverFixedPhoneEntity.setParaName("receiver_fixed_phone");
        receiverFixedPhoneEntity.setContentBody(address.receiver_fixed_phone);
        entities.add(receiverFixedPhoneEntity);
        SendEntity receiverAreaEntity = new SendEntity();
        receiverAreaEntity.setParaName("receiver_area");
        receiverAreaEntity.setContentBody(address.receiver_area);
        entities.add(receiverAreaEntity);
        SendEntity receiverAddressEntity = new SendEntity();
        receiverAddressEntity.setParaName("receiver_address");
        receiverAddressEntity.setContentBody(address.receiver_address);
        entities.add(receiverAddressEntity);

        WebTask<UpdateAddressResponse> webTask = new WebTask<UpdateAddressResponse>(mContext,
                UrlConstant.UPDATE_USER_ADDRESS, updateAddressResponse, entities);

        webTask.setCallBack(new WebserviceCallBack<UpdateAddressResponse>() {
            @Override
            public void over(UpdateAddressResponse response) {
                if (response != null) {
                    int status = response.getStatus();
                    if (response.getStatus() == ADDRESS_OPR_SUCCEED) {
                        // The default changes only when the flag and the user's current default
                        // disagree. Example: the current default is 7; saving address 9 flagged
                        // default sets 9; saving 7 unflagged clears the default; saving 9
                        // unflagged, or 7 flagged, just reports success.
                        if (address.isDefault == Address.DEFAULT_ADDRESS && !address.address_id.equals(MUserManager
                                .getInstant(mContext).getMyDefaultAddressId())) {
                            setDefaultAddress(true, address.address_id, address.user_id, callback);
                        } else if (address.isDefault != Address.DEFAULT_ADDRESS && address.address_id.equals(MUserManager
                                .getInstant(mContext).getMyDefaultAddressId())) {
                            setDefaultAddress(false, address.address_id, address.user_id, callback);
                        } else {
                            callback.getStatus(ADDRESS_OPR_SUCCEED);
                        }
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
     * Deletes one address by id; on success it also clears that id from OrderManager, and if it
     * was the user's default, clears the default too.
     */
    public void deleteAddressToServer(final String addressId, final StatusCallback callback) {
        UpdateAddressResponse updateAddressResponse = new UpdateAddressResponse();
        List<SendEntity> entities = new ArrayList<SendEntity>();
        SendEntity addressIdEntity = new SendEntity();
        addressIdEntity.setParaName("address_id");
        addressIdEntity.setContentBody(addressId);
        entities.add(addressIdEntity);
        WebTask<UpdateAddressResponse> webTask = new WebTask<UpdateAddressResponse>(mContext,
                UrlConstant.DELETE_USER_ADDRESS, updateAddressResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<UpdateAddressResponse>() {
            @Override
            public void over(UpdateAddressResponse response) {
                if (response != null) {
                    int status = response.getStatus();
                    if (response.getStatus() == ADDRESS_OPR_SUCCEED) {

                        // Runs on every successful delete, before any default change and whatever
                        // that change's outcome.
                        OrderManager.getInstant(mContext).clearAddress(addressId);
                        String userId = MUserManager.getInstant(mContext).getUserId();
                        String defaultId = MUserManager.getInstant(mContext)
                                .getMyDefaultAddressId();

                        // When isSetDefault is false, setDefaultAddress ignores the id passed to
                        // it and sends CANCLE_DEFAULT_ADDRESS instead.
                        if (addressId.equals(defaultId)) {
                            setDefaultAddress(false, defaultId, userId, callback);
                        } else {
                            callback.getStatus(ADDRESS_OPR_SUCCEED);
                        }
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
     * Sets or clears the user's default address; user_id is always sent, and address_id is either
     * the given id or CANCLE_DEFAULT_ADDRESS. On status 0 it does not report directly but passes
     * the callback to MUserManager.updateUserInfoFromServer, so the final status comes from that
     * refresh.
     */
    private void setDefaultAddress(boolean isSetDefault, String addressId, String userId,
            final StatusCallback callback) {
        UpdateAddressResponse updateAddressResponse = new UpdateAddressResponse();
        List<SendEntity> entities = new ArrayList<SendEntity>();
        SendEntity userIdEntity = new SendEntity();
        userIdEntity.setParaName("user_id");
        userIdEntity.setContentBody(userId);
        entities.add(userIdEntity);
        SendEntity addressIdEntity = new SendEntity();
        addressIdEntity.setParaName("address_id");
        if (isSetDefault) {
            addressIdEntity.setContentBody(addressId);
        } else {
            addressIdEntity.setContentBody(CANCLE_DEFAULT_ADDRESS);
        }
        entities.add(addressIdEntity);
        WebTask<UpdateAddressResponse> webTask = new WebTask<UpdateAddressResponse>(mContext,
                UrlConstant.ADDRESS_SET_DEFAULT, updateAddressResponse, entities);
        webTask.setCallBack(new WebserviceCallBack<UpdateAddressResponse>() {
            @Override
            public void over(UpdateAddressResponse response) {
                if (response != null) {
                    int status = response.getStatus();
                    if (response.getStatus() == ADDRESS_OPR_SUCCEED) {
                        MUserManager.getInstant(mContext).updateUserInfoFromServer(callback);
                    } else {
                        // Failure here ends the chain with the raw server status, even though the
                        // earlier add, update or delete already succeeded.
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
}
