/*
 * Generic callback that receives a whole list of results through setData.
 */
package cn.ralmenex.listener;

import java.util.List;

public interface ListCallback<T> {

	public void setData(List<T> result);
}
