/*
 * Callback that the managers set on a WebTask to receive the parsed response, or null, in over.
 */
package cn.ralmenex.listener;

import cn.ralmenex.webserivice.response.BaseServerResponse;

public interface WebserviceCallBack<Response extends BaseServerResponse> {

    void over(Response response);
}
