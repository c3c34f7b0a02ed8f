/*
 * Host callback that shows or hides waiting and opens the shopcart.
 */
package cn.ralmenex.listener;

public interface ProductActivityCallback {
    void showWait();

    void hideWait();

    void intentToShopcart();
}
