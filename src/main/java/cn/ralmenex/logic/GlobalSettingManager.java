/*
 * Caches the global settings fetched from the server and derives shipping values from them. Each
 * setting is a pair of strings: numeric keys act as order-amount tiers whose value is the fee from
 * that amount upward, and the key quick_contact_info holds contact text. A successful fetch
 * replaces the cache, and the getters read whatever it holds at that moment, so they see an empty
 * list before the first successful fetch and after clear().
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.model.ServerGlobalSetting;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.ServerGlobalSettingResponse;

import java.util.ArrayList;
import java.util.List;

public class GlobalSettingManager {
	public static final int GLOBALSET_SUCCEED = 0;
	public static final int GLOBALSET_FAILED = 1;
	
	private Context mContext;
	private List<ServerGlobalSetting>mServerGlobalSettings;
	private static GlobalSettingManager mGlobalSettingManager;

	private GlobalSettingManager() {
		mServerGlobalSettings = new ArrayList<ServerGlobalSetting>();
	}

	public static GlobalSettingManager getInstant(Context context) {
		if (mGlobalSettingManager == null) {
			mGlobalSettingManager = new GlobalSettingManager();
		}
		mGlobalSettingManager.setContext(context);
		return mGlobalSettingManager;
	}

	private void setContext(Context context) {
		mContext = context;
	}

	public void clear() {
		mServerGlobalSettings = new ArrayList<ServerGlobalSetting>();
	}

	/**
	 * 对于配送费的设定，直接查询每一步决定配送费的地步后得到的结果
	 * 
	 * @param totalMoney
	 * @return
	 */
	public static double getFinalSendFee(
			List<ServerGlobalSetting> serverGlobalSettings, double totalMoney) {
		// 初始处理值
		double result = 0;
		// 初始化用来比较的的配送费档位
		double lastFeeLevel = 0;
		// 初始化从服务器读下来的每一步设定。
		double currentFeeLevel = 0;
		// Picks the value of the highest numeric tier not above totalMoney, whatever the list
		// order. With tiers 50→5 and 100→0, a total of 80 returns 5, a total of 120 returns 0, and
		// a total below 50 leaves the result at 0. A tier must be strictly above the best found so
		// far, so a tier keyed 0 never applies, and of two equal tiers the first one wins.
		for (ServerGlobalSetting serverGlobalSetting : serverGlobalSettings) {
			if (!GadgetUtil.isDouble(serverGlobalSetting.key_label))
				continue;
			currentFeeLevel = Double
					.parseDouble(serverGlobalSetting.key_label);
			// 如果当前设定的档位比已经比较到的要大同时可选的档位比当前档位大，档位指向改档了配送费。
			if (currentFeeLevel > lastFeeLevel
					&& totalMoney >= currentFeeLevel) {
				lastFeeLevel = currentFeeLevel;
				result = Double.parseDouble(serverGlobalSetting.value_label);
			}
		}
		return result;
	}

	public double getFinalSendFee(double totalMoney) {
		// 初始处理值
		double result = 0;
		// 初始化用来比较的的配送费档位
		double lastFeeLevel = 0;
		// 初始化从服务器读下来的每一步设定。
		double currentFeeLevel = 0;
		// Same choice as the static version, but on the cached list and with >=, so a tier keyed 0
		// can set the fee and of two equal tiers the later one wins.
		for (ServerGlobalSetting serverGlobalSetting : mServerGlobalSettings) {
			if (!GadgetUtil.isDouble(serverGlobalSetting.key_label))
				continue;
			currentFeeLevel = Double
					.parseDouble(serverGlobalSetting.key_label);
			// 如果当前设定的档位不小于已经比较到的同时可选的档位比当前档位大，档位指向改档了配送费。
			if (currentFeeLevel >= lastFeeLevel
					&& totalMoney >= currentFeeLevel) {
				lastFeeLevel = currentFeeLevel;
				result = Double.parseDouble(serverGlobalSetting.value_label);
			}
		}
		return result;
	}

	public double getFreeSendMoney() {
		double result = -1;
		// Returns the key of the first numeric tier, in list order, whose fee is zero or less, for
		// example 100 for the pair 100→0. Returns -1 when no such tier exists.
		for (ServerGlobalSetting serverGlobalSetting : mServerGlobalSettings) {
			if (!GadgetUtil.isDouble(serverGlobalSetting.key_label))
				continue;
			if (Double.parseDouble(serverGlobalSetting.value_label) <= 0) {
				result = Double.parseDouble(serverGlobalSetting.key_label);
				break;
			}
		}
		return result;
	}

	/**
	 * @return 服务器返回的联系信息，如果没返回就为空
	 */
	public String getContactMsg() {
		String contactMsg = "";
		// The loop does not stop on a match, so if the key repeats, the last value wins; with no
		// match the empty string is returned.
		for (ServerGlobalSetting serverGlobalSetting : mServerGlobalSettings) {
			if (serverGlobalSetting.key_label.equals("quick_contact_info")) {
				contactMsg = serverGlobalSetting.value_label;
			}
		}
		return contactMsg;
	}

	public void checkShipChange(final double totalProductMoney,
			final double oldShipFee, final StatusCallback callback) {
		 // The flag is reset before the fetch and set only when the fee differs, so it reflects
		 // just the latest check.
		 OrderManager.IS_SHIP_FEE_CHANGED = false;
		 getGlobalSettingFromServer(new ListCallback<ServerGlobalSetting>() {

			@Override
			public void setData(List<ServerGlobalSetting> result) {
				boolean isChanged = false;
				// Computed from the cache, not from result. A failed fetch leaves the previous
				// settings in place, keeps the cache unchanged and still reaches this point with
				// result null.
				Double currentShipFee = getFinalSendFee(totalProductMoney);
				Double preShipFee = oldShipFee;
				// Exact comparison of boxed doubles: an old fee of 5.0 against a recomputed 5.0
				// reports GLOBALSET_SUCCEED, and any other value reports GLOBALSET_FAILED.
				if (!preShipFee.equals(currentShipFee)) {
					isChanged = true;
				}
				if (isChanged) {
					OrderManager.IS_SHIP_FEE_CHANGED = true;
					callback.getStatus(GLOBALSET_FAILED);
				}else {
					callback.getStatus(GLOBALSET_SUCCEED);
				}			
			}
		});
	}
	
	public void getGlobalSettingFromServer(final ListCallback<ServerGlobalSetting>callback){
		ServerGlobalSettingResponse getDeliveryFee = new ServerGlobalSettingResponse();
		WebTask<ServerGlobalSettingResponse> getDeliveryFeeTask = new WebTask<ServerGlobalSettingResponse>(mContext, UrlConstant.GLOBAL_SETTINGS, getDeliveryFee, null);
		getDeliveryFeeTask.setCallBack(new WebserviceCallBack<ServerGlobalSettingResponse>() {

			@Override
			public void over(ServerGlobalSettingResponse result) {
				if (result != null) {
					if (result.getStatus() == GlobalConstant.HTTP_SUCCEED) {
						List<ServerGlobalSetting> list = result.global_setting_list;
						mServerGlobalSettings = list;
						callback.setData(list);
					} else {
						GadgetUtil.showServerError(mContext);
						callback.setData(null);
					}
				} else {
					callback.setData(null);
				}
			}
		});
		GadgetUtil.executeTask(getDeliveryFeeTask);
	}
}
