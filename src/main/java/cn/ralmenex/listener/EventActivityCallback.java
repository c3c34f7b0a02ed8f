/*
 * Callback its implementer provides to close a window or move to the shopcart.
 */
package cn.ralmenex.listener;

public interface EventActivityCallback {
	
	void closeWin();
	
	void intentToShopcart();
}
