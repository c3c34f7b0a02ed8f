/*
 * Single-method callback that AddressManager and CollectionManager use to report an integer
 * status.
 */
package cn.ralmenex.listener;

public interface StatusCallback {

    void getStatus(int result);
}
