/*
 * User record shared by network and local storage. DatabaseManager fills QQ_token and WB_token
 * from the qq_id and weibo_id columns, and the m-prefixed fields from local password and token
 * columns.
 */
package cn.ralmenex.entity.model;

public class MUser 
{
	public String user_id;
	public String user_telephone;
	public String user_name;
	public String user_password;
	public String user_avatar = "";
	public String bonus_points;
	public long last_purchase_time;
	public String default_address_id;
	public long last_login_time;
	public long create_time;
	public String QQ_token;
	public String WB_token;
	
	public String mPsd;
	public String mQQToken;
	public String mWeiboToken;
	public String defaultAvatarUrl;
}
