/*
 * Host callback for wait display, shopcart navigation, order address finishing and a boolean
 * back-to-main query.
 */
package cn.ralmenex.listener;

public interface MineFragmentCallback {
	void showWait();

	void hideWait();

	void gotoShopcart();

	void finishOrderPickAddress();

	boolean backToMainPage();
}
