/*
 * Shared values for server result codes, the preference file and its keys, and the page size for
 * paged requests.
 */
package cn.ralmenex.constant;

public class GlobalConstant {
    // http response code
    public static final int HTTP_SUCCEED = 0;
    public static final int HTTP_FAILED = 1;
    public static final int HTTP_ERROR = -1;
    // preference
    public static final String PREFERENCE_NAME = "taoyx";
    public static final String PREFERENCE_USER_ACCOUNT = "user_account";
    public static final String REQUEST_VERIFY_CODE_TIME = "request_verify_code_time";
    /**
     * 分页视图，分页时一次性加载的视图的数量
     */
    public static final int HTTP_PAGE_SIZE = 20;
}
