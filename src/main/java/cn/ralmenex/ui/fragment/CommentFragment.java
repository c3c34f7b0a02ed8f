/*
 * Shows the comments of one product in a pull-to-refresh list and pages through them with a page
 * counter. The product id comes from the arguments; without it a toast is shown, and the list is
 * neither set up nor loaded. Each load asks CommentManager for the page at mCurrentPageIndex, and
 * the callback puts the first page in place of the adapter's items, appends later pages and moves
 * the counter on. Pulling down resets the counter to 1 and reloads from the start, while pulling
 * up fetches the next page.
 */
package cn.ralmenex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Comment;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.logic.CommentManager;
import cn.ralmenex.ui.adapter.CommentListAdapter;
import cn.ralmenex.util.GadgetUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

//@formatter:off
/*
 * |————————————————————————————————|
 * | ****** Description ******
 * |————————————————————————————————|
 * | Displays the comments about the product
 * |————————————————————————————————|
 */
//@formatter:on
@SuppressLint("NewApi")
public class CommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private Activity mActivity;

	//@formatter:off
	/*-------------------------------------
	 *           ListView related
	 *------------------------------------ 
	 */
	//@formatter:on
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mCommentListView;
	private CommentListAdapter mCommentListAdapter;

	/**
	 * Null until the arguments carry product_id; the refresh handlers read its id, and they are
	 * registered only when it was set.
	 */
	private Product mProduct = null;
	//@formatter:off
	/*-------------------------------
	 *          Page  Related
	 *-------------------------------
	 */
	//@formatter:on
	private int mCurrentPageIndex = 1;

	//@formatter:off
	/*-------------------------------
	 *            Life Cycle
	 *-------------------------------
	 */
	//@formatter:on

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_goods_detail_comment, container, false);
		mActivity = getActivity();

		//View initializing
		initVariable();
		if (mProduct == null) {
			GadgetUtil.showShortToastCenter(mActivity, "请先指定商品编号");
		} else {
			initView(rootView);
			initData();
		}

		return rootView;
	}

	//@formatter:off
	/*-------------------------------
	 *              Initial 
	 *-------------------------------
	 */
	//@formatter:on

	private void initVariable() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("product_id")) {
			mProduct = new Product();
			// The id is read with getInt, so it must have been stored as an int; a value of
			// another type gives 0.
			mProduct.product_id = bundle.getInt("product_id");
		}
		mCommentListAdapter = new CommentListAdapter(mActivity);
	}

	private void initView(View rootView) {
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.goods_comment_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mCommentListView = mPullToRefreshListView.getRefreshableView();
		mCommentListView.setAdapter(mCommentListAdapter);
	}

	private void initData() {
		updateCommentList(mProduct.product_id);
	}

	//@formatter:off
	/*-------------------------------
	 *              Update
	 *-------------------------------
	 */
	//@formatter:on
	private void updateCommentList(int goodsID) {
		// Requests the page at mCurrentPageIndex. The refresh indicator is ended whether or not a
		// list comes back.
		CommentManager.getInstant(mActivity).getCommentFromServer(goodsID, mCurrentPageIndex, new ListCallback<Comment>() {
			@Override
			public void setData(List<Comment> result) {
				if (result != null) {
					refreshCommentListView(result);
				}
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	public void refreshCommentListView(List<Comment> dataList) {
		// Example: on page 1 the result replaces the adapter's items and the counter becomes 2; a
		// pull-up then appends page 2 and makes it 3. An empty page still shows the toast, is
		// still passed to the adapter and still advances the counter.
		if (dataList.size() == 0) {// Prompt when there is no more comments
			GadgetUtil.showShortToastCenter(mActivity, "没有更多评论了");
		}
		//refresh the Listivew
		if (mCurrentPageIndex == 1) {
			mCommentListAdapter.setItems(dataList);
		} else {
			mCommentListAdapter.addItemsToBottom(dataList);
		}
		mCurrentPageIndex++;
	}

	//@formatter:off
	/*------------------------------------
	 *    ListView Refresh Listener
	 *------------------------------------ 
	 */
	//@formatter:on
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the label with the last update time
		String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Reset before the request, so the result replaces the list instead of being appended.
		mCurrentPageIndex = 1;
		updateCommentList(mProduct.product_id);// Refresh the first page's data
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the label with the last update time
		String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Uses the counter as left by the last result, which is one past the last page loaded.
		updateCommentList(mProduct.product_id);// Update the data
	}
}
