/*
 * Response type extending BaseServerResponse whose global_setting_list holds a list of
 * ServerGlobalSetting entries.
 */
package cn.ralmenex.webserivice.response;

import cn.ralmenex.entity.model.ServerGlobalSetting;

import java.util.List;

public class ServerGlobalSettingResponse extends BaseServerResponse
{
	private static final long serialVersionUID = -4540692954181462595L;
	
	public List<ServerGlobalSetting> global_setting_list;
	
}
