/*
 * Generic callback that receives a single result of type T through setData.
 */
package cn.ralmenex.listener;

public interface MSimpleCallback<T> {
	
	void setData(T result);
}
