/*
 * Key-value server setting with a creation time; quick_contact_info_key is one known key.
 */
package cn.ralmenex.entity.model;

public class ServerGlobalSetting 
{
	public static final String quick_contact_info_key = "quick_contact_info";
	public String global_setting_id;
	public String key_label;//标识
	public String value_label;
	public long create_time;
}
