package cn.ralmenex.logic;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.ShopTestCase;
import cn.ralmenex.entity.model.ServerGlobalSetting;
import cn.ralmenex.listener.ListCallback;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server's fee tiers "1" -> 10, "49" -> 5, "99" -> 0: each total pays the fee of the highest tier it reaches. */
public class ShipFeeTiersTest extends ShopTestCase {
    @Test
    public void eachTotalPaysTheHighestTierItReaches() throws Exception {
        GlobalSettingManager settings = GlobalSettingManager.getInstant(RuntimeEnvironment.getApplication());
        final boolean[] fetched = {false};
        settings.getGlobalSettingFromServer(new ListCallback<ServerGlobalSetting>() {
            @Override
            public void setData(List<ServerGlobalSetting> result) {
                fetched[0] = true;
            }
        });
        waitUntil(() -> fetched[0]);
        double[][] fees = {{0.5, 0}, {1, 10}, {48.9, 10}, {49, 5}, {98.9, 5}, {99, 0}, {500, 0}};
        for (double[] fee : fees) {
            assertEquals("total " + fee[0], fee[1], settings.getFinalSendFee(fee[0]), 0);
        }
        assertEquals(99, settings.getFreeSendMoney(), 0);
        assertEquals("在线客服：每天 9:00-21:00", settings.getContactMsg());
    }
}
