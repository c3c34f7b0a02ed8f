/*
 * Keys and request codes passed between screens, plus mutable static flags.
 */
package cn.ralmenex.constant;

public class IntentConstant {
    public static final String KEY_WORD = "keyword";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "password";
    /**
     * Request codes must differ so a result can be told apart: 1 for login, 2 for the image
     * picker.
     */
    public static final int LOGIN_REQ_CODE = 1;
    public static final int IMAGE_PICKER_REQ_CODE = 2;

    /**
     * These flags are process-wide state, not constants; each stays set until some code resets it.
     */
    public static boolean ORDER_VIEW_ADDRESS = false;
    public static boolean PRODUCT_DETAIL_TO_SHOPCART = false;
    public static boolean ORDER_DONE_TO_MY_ORDER = false;
    public static boolean JPUSH_TO_MAIN = false;

    public interface CategoryIntentConstant {
        String CATEGORY_ID = "category_id";
        String CATEGORY_NAME = "category_name";
        String CATEGORY_LEVEL = "category_level";
    }

    public interface ProductIntentConstant {
        String PRODUCT_ID = "product_id";
    }

    public interface AddressIntentConstant {
        String ADDRESS = "address";
    }

    public interface EventIntentConstant {
        String EVENT_ID = "event_id";
        String EVENT_OBJ = "event_obj";
    }
}
