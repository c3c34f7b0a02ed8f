/*
 * Lists the user's saved products, each row showing image, name, two prices, a delete button and a
 * buy button. getView binds a Collection to a recycled row and attaches new click listeners on
 * every bind, so each button acts on the row's current item. Delete asks CollectionManager to
 * remove the item on the server and, on success, removes the row locally through removePosition.
 * Buy puts one unit in the cart through ShopCartLogic. Both actions do something only when
 * MUserManager reports a login.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Collection;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.CollectionManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CollectionListAdapter
 * @Description 用户的所有收藏列表
 */
public class CollectionListAdapter extends BaseAdapter {

	/**
	 * setItems replaces this reference, while removePosition and addItemsToBottom change whatever
	 * list is currently held.
	 */
	private List<Collection> mDataList = new ArrayList<Collection>();

	private LayoutInflater mInflater;
	private Context mContext;

	public CollectionListAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CollectionListAdapter(Context context, List<Collection> list) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list by reference, so removePosition and addItemsToBottom change the
		// caller's list as well.
		this.mDataList = list;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Later items shift down by one, so positions captured by listeners before this call can point
	 * at different items afterwards.
	 */
	public void removePosition(int position) {
		mDataList.remove(position);
		notifyDataSetChanged();
	}

	public void setItems(List<Collection> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place to the current list, such as the next page loaded from the server, rather
	 * than replacing it.
	 */
	public void addItemsToBottom(List<Collection> dataList) {
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	// convertView为inflate好的item View，不为空时说明该view可以重复利用
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder collectionViewHolder;
		if (convertView == null) {
			collectionViewHolder = new CollectionViewHolder();
			// Inflated without a parent, hence the InflateParams suppression.
			convertView = mInflater.inflate(R.layout.item_goods_list, null);
			collectionViewHolder.mCollectionImg = (ImageView) convertView
					.findViewById(R.id.goods_image);
			collectionViewHolder.mCollectionNameView = (TextView) convertView
					.findViewById(R.id.goods_name);

			collectionViewHolder.mTaoyxPriceView = (TextView) convertView
					.findViewById(R.id.taoxy_price);
			collectionViewHolder.mMarketPriceView = (TextView) convertView

			.findViewById(R.id.market_price);
			collectionViewHolder.mBuyBtn = (TextView) convertView
			        .findViewById(R.id.buy_btn);
			collectionViewHolder.mDeleteBtn = (ImageView) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(collectionViewHolder);
		} else {
			collectionViewHolder = (CollectionViewHolder) convertView.getTag();
		}

		// The position is copied into a final local so the anonymous listeners can use it after
		// getView returns.
		final int pos = position;
		final Collection collection = mDataList.get(position);
		collectionViewHolder.mCollection = collection;

		// 展示产品图
		String defaultImageUrl = ProductManager
				.getDefaultProductImg(collection.product_imgs);

		// The image comes from the default product image picked by ProductManager, turned into a
		// full URL by GadgetUtil.
		ImageLoader.getInstance().displayImage(
				GadgetUtil.getImageUrl(defaultImageUrl),
				collectionViewHolder.mCollectionImg);
		// 展示name
		collectionViewHolder.mCollectionNameView
				.setText(collection.product_name);
		// taoyixing价
		collectionViewHolder.mTaoyxPriceView.setText("￥" + collection.taoyx_price);
		// market_price
		collectionViewHolder.mMarketPriceView.setText("￥" + collection.market_price);
		// 隐藏删除按钮
		collectionViewHolder.mDeleteBtn.setVisibility(View.GONE);
		// 开始设置每个按钮动作
		collectionViewHolder.mDeleteBtn
				.setOnClickListener(new View.OnClickListener() {
			
					// Nothing happens when the user is not logged in. Otherwise the removal is
					// sent with the current user id and this row's collection_id.
					public void onClick(View view) {
						if (MUserManager.getInstant(mContext).isLogin()) {
						String userId = MUserManager.getInstant(mContext)
								.getUserId();
						CollectionManager.getInstant(mContext)
						.removeFromCollection(userId,
								collection.collection_id,
								new StatusCallback() {

									
									public void getStatus(int status) {
										if (status == CollectionManager.COLLECT_SUCCEED) {
											GadgetUtil.showShortToastCenter(
													mContext, "删除成功！");
											// Removes the row bound when the listener was
											// attached, using the position captured at that bind.
											removePosition(pos);
										}

									}
								});}
					}
				});
		// The listener is replaced on every bind, so a recycled row's button buys the product now
		// shown, not the one shown before.
		collectionViewHolder.mBuyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addOneToShopcart(collection.product_id);
			}
		});
		return convertView;
	}

	/**
	 * Always adds a quantity of 1 for the current user, and does nothing when no user is logged
	 * in. Either result from the server is reported with a centred toast.
	 */
	private void addOneToShopcart(int productId) {
		if (MUserManager.getInstant(mContext).isLogin()) {
			String userId = MUserManager.getInstant(mContext).getUserId();
			ShopCartLogic.getInstant(mContext).addShopcartOnServer(productId,
					1, userId, new StatusCallback() {

						@Override
						public void getStatus(int status) {
							if (status == ShopCartLogic.SHOPCART_SUCCEED) {
								GadgetUtil.showShortToastCenter(mContext, "成功加入购物车");
							} else {
								GadgetUtil.showShortToastCenter(mContext, "加入购物车失败");
							}
						}
					});
		}
	}

	/**
	 * @ClassName CollectionViewHolder
	 * @Description 缓存类
	 */
	public class CollectionViewHolder {
		// 商品图片
		public ImageView mCollectionImg;
		// 商品名
		public TextView mCollectionNameView;
		// taoyixing价
		public TextView mTaoyxPriceView;
		// 市场价
		public TextView mMarketPriceView;
		//购买btn
		public TextView mBuyBtn;
		// 当前收藏对象
		public Collection mCollection;

		// 删除按钮
		public ImageView mDeleteBtn;
	}
}
