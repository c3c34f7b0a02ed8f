/*
 * Checks how seed user 1's default address follows address changes on the server; the user starts
 * with one address, id "1", as the default. myAddresses fetches the list and settles, and
 * defaultId reads the default kept by MUserManager. Each step is therefore done, settled, then
 * compared.
 */
package cn.ralmenex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ralmenex.UserTestCase;
import cn.ralmenex.entity.model.Address;
import cn.ralmenex.listener.ListCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** How saving and deleting addresses moves the user's default address. */
public class AddressDefaultTest extends UserTestCase {

    /** Asked for after ShopTestCase has dropped the last test's managers. */
    private static AddressManager addresses() {
        return AddressManager.getInstant(RuntimeEnvironment.getApplication());
    }

    private static String defaultId() {
        return MUserManager.getInstant(RuntimeEnvironment.getApplication()).getMyDefaultAddressId();
    }

    private List<Address> myAddresses() throws Exception {
        final List<Address> mine = new ArrayList<Address>();
        addresses().getAddressListFromServer("1", new ListCallback<Address>() {
            @Override
            public void setData(List<Address> result) {
                mine.addAll(result);
            }
        });
        // The list is filled only once settle has let the callback run; an unanswered request
        // leaves it empty.
        settle();
        return mine;
    }

    @Test
    public void deletingTheDefaultAddressClearsTheDefaultAndTheOrdersPick() throws Exception {
        login();
        // The order picks this address first, so the delete has an order pick to clear.
        OrderManager.getInstant(RuntimeEnvironment.getApplication()).setAddress(myAddresses().get(0));
        Answer answer = new Answer();
        addresses().deleteAddressToServer("1", answer);
        settle();
        assertEquals(AddressManager.ADDRESS_OPR_SUCCEED, answer.status);
        // Deleting the default address leaves the CANCLE_DEFAULT_ADDRESS marker as the default,
        // and the order's pick is dropped with it.
        assertEquals(AddressManager.CANCLE_DEFAULT_ADDRESS, defaultId());
        assertNull(OrderManager.getInstant(RuntimeEnvironment.getApplication()).getAddressId());
        assertEquals(0, myAddresses().size());
    }

    @Test
    public void savingAnAddressAsDefaultMovesTheDefaultToIt() throws Exception {
        login();
        Address address = myAddresses().get(0);
        // A null id and isDefault 0 make this copy a new, non-default address, so the default
        // stays on address 1.
        address.address_id = null;
        address.receiver_name = "老王";
        address.isDefault = 0;
        addresses().addAddressToServer(address, NOTHING);
        settle();
        assertEquals("1", defaultId());

        // The new address lists second; saving it with isDefault 1 moves the default to its id,
        // and the server then reports it as default.
        Address added = myAddresses().get(1);
        added.isDefault = 1;
        addresses().updateAddressToServer(added, NOTHING);
        settle();
        assertEquals(added.address_id, defaultId());
        assertEquals(1, myAddresses().get(1).isDefault);
    }
}
