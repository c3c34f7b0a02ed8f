/*
 * Lists each server endpoint as a fixed UrlConstant that pairs a path with its HTTP method, and
 * groups the request parameter names and values by feature. Because the constructor is private,
 * the static fields at the bottom are the only instances. Callers pick one and read its path and
 * method through the two getters. Reads use GET, and changes such as adds, deletes, logins and
 * uploads use POST.
 */
package cn.ralmenex.constant;

import cn.ralmenex.webservice.http.HttpMethod;

public class UrlConstant {
    /**
     * A path that starts with a slash and has no host, for example /user/login.
     */
    private String url;
    private HttpMethod httpMethod;

    /**
     * Private so no endpoint can be made outside this class; both fields are set once here and
     * have no setters.
     */
    private UrlConstant(String uri, HttpMethod httpMethod) {
        this.url = uri;
        this.httpMethod = httpMethod;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * Returns the path as stored, with no host.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Key names of shared request parameters; page_size and page_num name the paging pair.
     */
    public interface ParamConstant {
        String page_size = "page_size";
        String page_num = "page_num";
        String user_id = "user_id";
        String keyword = "keyword";
        String UPDATE_TIME = "update_time";
    }

    /**
     * Unlike the other sets, these hold parameter values, not keys: each string is a product field
     * name.
     */
    public interface ParamValueConstant {
        String sort_by_product_name = "product_name";
        String sort_by_product_count = "product_count";
        String sort_by_taoyx_price = "taoyx_price";
    }

    public interface TypeParamConstant {
        String type_level = "type_level";
        String type_id = "type_id";
    }

    public interface ProductParamConstant {
        String product_id = "product_id";
        /**
         * The key is spelled product_cataloge, and the receiving side must use that exact
         * spelling.
         */
        String product_cataloge = "product_cataloge";
        /**
         * This user_id is the same key string as in ParamConstant and UserParamConstant, so either
         * constant produces identical requests.
         */
        String user_id = "user_id";
        String num = "num";
        String order_name = "order_name";
    }

    public interface CollectionParamConstant {
        String collection_id = "collection_id";
    }

    public interface EventParamConstant {
        String event_id = "event_id";
    }

    public interface OrderParamConstant {
        String order_id = "order_id";
        String order_number = "order_number";
        String product_list = "product_list";
        String invoice_title = "invoice_title";
        String order_remark = "order_remark";
        String place_time = "place_time";
    }

    public interface CommentParamConstant {
        String comment_list = "comment_list";
    }

    public interface AddressParamConstant {
        String address_id = "address_id";
        String receiver_name = "receiver_name";
        String receiver_telephone = "receiver_telephone";
        String receiver_fixed_phone = "receiver_fixed_phone";
        String receiver_area = "receiver_area";
        String receiver_address = "receiver_address";
    }

    public interface AskValidateParamConstant {
        String user_telephone = "user_telephone";
        String validate_code = "validate_code";
    }

    public interface UserParamConstant {
        String user_id = "user_id";
        String user_name = "user_name";
        String user_password = "user_password";
        String user_telephone = "user_telephone";
        /**
         * The QQ_token and WB_token keys keep their upper-case prefixes; key matching is
         * case-sensitive, so changing the case changes the request.
         */
        String QQ_token = "QQ_token";
        String WB_token = "WB_token";
        String user_avatar = "user_avatar";
    }

    public interface QQParamConstant {
        String access_token = "access_token";
        String nickname = "nickname";
        String figureurl_qq_2 = "figureurl_qq_2";
        String openid = "openid";
    }

    public interface WeiboParamConstant {
        String access_token = "access_token";
        String uid = "uid";
        /**
         * Unlike the other keys here, NICK_NAME is a full intent-extra name in the com.sina.weibo
         * namespace.
         */
        String NICK_NAME = "com.sina.weibo.intent.extra.NICK_NAME";
    }

    public interface ShopcartParamConstant {
        String cart_list = "cart_list";
    }

    public interface FeedbackParamConstant {
        String feedback_content = "feedback_content";
    }

    /**
     * IMAGE and FILE_NAME are key names, while FILE_NAME_CONTENT is a value: the fixed file name
     * upload.png.
     */
    public interface ImageConstant {
        String IMAGE = "image";
        String FILE_NAME = "filename";
        String FILE_NAME_CONTENT = "upload.png";
    }

    public interface GlobalSettingParamConstant {
        String global_setting_keys = "global_setting_keys";
        String total_price = "total_price";
        String deliver_time = "deliver_time";
        String deliver_type = "deliver_type";
        String ship_price = "ship_price";
    }

    public interface JPushParamConstant {
        String register_id = "register_id";
    }

    /**
     * Each endpoint is created once when the class loads and is shared by all callers.
     */
    public final static UrlConstant GET_TYPE = new UrlConstant("/type/get_list", HttpMethod.GET);
    public final static UrlConstant GET_TYPE_ALL = new UrlConstant("/type/get_list_all", HttpMethod.GET);
    public final static UrlConstant GET_PRODUCT_BY_TYPE = new UrlConstant("/product/query_by_type", HttpMethod.GET);
    public final static UrlConstant GET_PRODUCT_BY_ID = new UrlConstant("/product/query_by_id", HttpMethod.GET);
    public final static UrlConstant GET_PRODUCT_LIMITATION = new UrlConstant("/limitation/has_limitation", HttpMethod.GET);
    public final static UrlConstant GET_USER_PRODUCT_LIMITATION = new UrlConstant("/limitation/out_limitation", HttpMethod.GET);
    public final static UrlConstant GET_PRODUCT_BY_KEYWORD = new UrlConstant("/product/query_by_keyword", HttpMethod.GET);
    public final static UrlConstant GET_COLLECTION = new UrlConstant("/collection/get_my_collection", HttpMethod.GET);
    public final static UrlConstant ADD_COLLECTION = new UrlConstant("/collection/add", HttpMethod.POST);
    public final static UrlConstant DELETE_COLLECTION = new UrlConstant("/collection/delete", HttpMethod.POST);
    public final static UrlConstant GET_EVENTS = new UrlConstant("/event/get_active_list", HttpMethod.GET);
    public final static UrlConstant GET_PRODUCT_BY_EVENT = new UrlConstant("/event/query_by_id", HttpMethod.GET);
    public final static UrlConstant GET_FLASH_SALE_PRODUCTS = new UrlConstant("/flashsale/get_active_list", HttpMethod.GET);
    public final static UrlConstant GET_GROUPONS = new UrlConstant("/groupon/get_list", HttpMethod.GET);
    public final static UrlConstant GET_HOT_SEARCH = new UrlConstant("/popularsearch/get_list", HttpMethod.GET);
    public final static UrlConstant GET_MY_ORDER = new UrlConstant("/order/get_my_orders", HttpMethod.GET);
    public final static UrlConstant SEND_MY_ORDER = new UrlConstant("/order/add", HttpMethod.POST);
    public final static UrlConstant CANCEL_MY_ORDER = new UrlConstant("/order/cancel", HttpMethod.POST);
    public final static UrlConstant GET_PRODUCT_COMMENT = new UrlConstant("/comment/query_by_product", HttpMethod.GET);
    public final static UrlConstant ADD_PRODUCT_COMMENT = new UrlConstant("/comment/add", HttpMethod.POST);
    public final static UrlConstant GET_USER_ADDRESS = new UrlConstant("/address/get_list_by_user", HttpMethod.GET);
    /**
     * GET_DEFAULT_ADDRESS goes to the address query_by_id path, so the path alone does not say
     * that it returns the default.
     */
    public final static UrlConstant GET_DEFAULT_ADDRESS = new UrlConstant("/address/query_by_id", HttpMethod.GET);
    public final static UrlConstant GET_ADDRESS_AREA = new UrlConstant("/address/get_address_areas", HttpMethod.GET);
    public final static UrlConstant ADD_USER_ADDRESS = new UrlConstant("/address/add", HttpMethod.POST);
    public final static UrlConstant UPDATE_USER_ADDRESS = new UrlConstant("/address/update", HttpMethod.POST);
    public final static UrlConstant DELETE_USER_ADDRESS = new UrlConstant("/address/delete", HttpMethod.POST);
    /**
     * Setting the default address uses /address/update_address, a different path from the general
     * /address/update above.
     */
    public final static UrlConstant ADDRESS_SET_DEFAULT = new UrlConstant("/address/update_address", HttpMethod.POST);
    public final static UrlConstant LOGIN = new UrlConstant("/user/login", HttpMethod.POST);
    public final static UrlConstant QQ_LOGIN = new UrlConstant("/user/login_by_qq", HttpMethod.POST);
    public final static UrlConstant WB_LOGIN = new UrlConstant("/user/login_by_wb", HttpMethod.POST);
    public final static UrlConstant GET_USER_INFO = new UrlConstant("/user/query_by_id", HttpMethod.GET);
    public final static UrlConstant GET_SHOPCART = new UrlConstant("/cart/query_by_user", HttpMethod.GET);
    public final static UrlConstant CART_DELETE_MULTI = new UrlConstant("/cart/delete_by_batch", HttpMethod.POST);
    /**
     * Paths are case-sensitive strings, and a few use camelCase, as addOrUpdate here and
     * updateInfo below.
     */
    public final static UrlConstant CART_ADD_UPDATE_MULTI = new UrlConstant("/cart/addOrUpdate", HttpMethod.POST);
    public final static UrlConstant GLOBAL_SETTINGS = new UrlConstant("/globalsetting/get_all_settings", HttpMethod.GET);
    public final static UrlConstant CHANGE_USER_INFO = new UrlConstant("/user/updateInfo", HttpMethod.POST);
    public final static UrlConstant SEND_FEEDBACK = new UrlConstant("/feedback/add", HttpMethod.POST);
    /**
     * GET_FEEDBACK reads from /help/get_list, while SEND_FEEDBACK posts to /feedback/add.
     */
    public final static UrlConstant GET_FEEDBACK = new UrlConstant("/help/get_list", HttpMethod.GET);
    public final static UrlConstant IMAGE_ADD = new UrlConstant("/image/add", HttpMethod.POST);
    /**
     * Registration, the verification-code request and the SMS check are three separate POST paths.
     */
    public final static UrlConstant USER_REGISTER = new UrlConstant("/user/register", HttpMethod.POST);
    public final static UrlConstant USER_ASK_VALIDATE = new UrlConstant("/user/ask_validate", HttpMethod.POST);
    public final static UrlConstant USER_VALIDATE_SMS = new UrlConstant("/user/validate_sms", HttpMethod.POST);
    public final static UrlConstant GET_NOTICE = new UrlConstant("/notice/query_by_user", HttpMethod.GET);
    public final static UrlConstant UPDATE_JPUSH_TOKEN = new UrlConstant("/token/upload_token", HttpMethod.POST);
}
