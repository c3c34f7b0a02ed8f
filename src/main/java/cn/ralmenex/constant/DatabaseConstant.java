/*
 * Collects the paths, query tokens, table and column names and content URIs for three local
 * tables: user, local_update and search_keyword. Each path string equals its table name.
 */
package cn.ralmenex.constant;

import android.net.Uri;

import cn.ralmenex.config.AppConfig;

public class DatabaseConstant {
    public interface PathConstant {
        String PATH_USER = "user";
        String PATH_LOCAL_UPDATE = "local_update";
        String PATH_SEARCH_KEYWORD = "search_keyword";
    }

    /**
     * One distinct code per path, 0 to 2; a new path needs a new unused value.
     */
    public interface TokenConstant {
        int TOKEN_LOCAL_UPDATE = 0;
        int TOKEN_USER = 1;
        int TOKEN_SEARCH_KEYWORD = 2;
    }

    public interface Tables {
        String USER = "user";
        String LOCAL_UPDATE = "local_update";
        String SEARCH_KEYWORD = "search_keyword";
    }

    public interface URIConstant {
        Uri URI_LOCAL_UPDATE = Uri.parse("content://" + AppConfig.APP_PROVIDER_AUTHORITIES + "/" + PathConstant.PATH_LOCAL_UPDATE);
        Uri URI_USER = Uri.parse("content://" + AppConfig.APP_PROVIDER_AUTHORITIES + "/" + PathConstant.PATH_USER);
        Uri URI_SEARCH_KEYWORD = Uri.parse("content://" + AppConfig.APP_PROVIDER_AUTHORITIES + "/" + PathConstant.PATH_SEARCH_KEYWORD);
    }

    public interface LocalUpdateColumns {
        String NULLCOLUMNHACK = "nullcolumnhack";
        String _ID = "_id";
        String UPDATE_NAME = "update_name";//更新名字
        String UPDATE_TIME = "update_time";//更新时间
    }

    public interface SearchKeywordColumns {
        String NULLCOLUMNHACK = "nullcolumnhack";
        String SEARCH_WORD = "search_word";//搜索关键词
        String SEARCH_COUNT = "search_count";//搜索次数
        /**
         * FLAG and UPDATE_TIME use the same column names as in UserColumns.
         */
        String FLAG = "flag";
        String CREATE_TIME = "create_time";//创建时间
        String UPDATE_TIME = "update_time";
    }

    public interface UserColumns {
        String NULLCOLUMNHACK = "nullcolumnhack";
        String USER_ID = "user_id";
        // string
        String USER_NAME = "user_name";
        // string
        String USER_TELEPHONE = "user_telephone";
        // string
        String USER_PASSWORD = "user_password";
        //        string
        String DEFAULT_ADDRESS_ID = "default_address_id";
        // string
        String QQ_TOKEN = "qq_token";
        // string
        String QQ_ID = "qq_id";

        /**
         * The constant names say WB while the column names spell out weibo.
         */
        String WB_TOKEN = "weibo_token";
        // string
        String WB_ID = "weibo_id";

        String FLAG = "flag";

        String CREATE_TIME = "create_time";

        String UPDATE_TIME = "update_time";
    }
}
