/*
 * Host callback that lets fragments show or hide a wait state, switch to one of five views with a
 * Bundle and an update flag, or finish order address picking.
 */
package cn.ralmenex.listener;

import android.os.Bundle;

public interface MainActivityCallback {
    void showWait();

    void hideWait();

    void viewShopcartFragment(Bundle data, boolean requestUpdate);

    void viewHomeFragment(Bundle data, boolean requestUpdate);

    void viewCategoryFragment(Bundle data, boolean requestUpdate);

    void viewSearchFragment(Bundle data, boolean requestUpdate);

    void viewMineFragment(Bundle data, boolean requestUpdate);

    void finishOrderPickAddress();
}
