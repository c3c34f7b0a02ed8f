/*
 * Fills a product list whose rows show the image, name, two prices and a buy button. Rows can be
 * replaced with setItems or extended with addItemsToBottom, and both redraw the list. The buy
 * button adds one unit of that row's product to the server-side cart, and only for a logged-in
 * user. The image URL asks for a size that matches the item_category_img_w dimension.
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
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	
	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * 布局管理者
	 */
	private LayoutInflater mInflater; 
	/**
	 * 所要显示的数据列表
	 */
	private List<Product> mDataList = new ArrayList<Product>();

	/**
	 * 构造器
	 * @param context 上下文对象
	 */
	public ProductListAdapter(Context context) {
		mContext = context;
		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	/**
	 * 构造器
	 * @param context 上下文对象
	 * @param dataList 数据列表
	 */
	public ProductListAdapter(Context context,List<Product> dataList) {
		mContext = context;
		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		// Keeps the caller's list reference without notifying, since nothing observes the adapter
		// during construction.
		this.mDataList = dataList;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItems(List<Product> dataList){
		this.mDataList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into the current list object itself. After setItems that object is the caller's own
	 * list, so the caller sees the added products too.
	 */
	public void addItemsToBottom(List<Product> dataList){
		this.mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodByConditionViewHolder goodByConditionViewHolder;
		if (convertView == null) {
			goodByConditionViewHolder = new GoodByConditionViewHolder();  

			convertView = mInflater.inflate(R.layout.item_goods_list, null);

			goodByConditionViewHolder.mProductImg = (ImageView)convertView.findViewById(R.id.goods_image);
			goodByConditionViewHolder.mProductNameView = (TextView)convertView.findViewById(R.id.goods_name);
			goodByConditionViewHolder.mTaoyxPriceView = (TextView)convertView.findViewById(R.id.taoxy_price);
			goodByConditionViewHolder.mMarketPriceView = (TextView)convertView.findViewById(R.id.market_price);
			goodByConditionViewHolder.mBuyBtn = (TextView)convertView.findViewById(R.id.buy_btn);
			convertView.setTag(goodByConditionViewHolder);
		}else {
			goodByConditionViewHolder = (GoodByConditionViewHolder) convertView.getTag();
		} 
		Product product = mDataList.get(position);
		// Stored on each bind so that code holding the row view can reach the product it shows
		// through the tag.
		goodByConditionViewHolder.mProduct = product;
		goodByConditionViewHolder.mProductNameView.setText(product.product_name);
		goodByConditionViewHolder.mTaoyxPriceView.setText("￥" + product.taoyx_price);
		goodByConditionViewHolder.mMarketPriceView.setText("￥" + product.market_price);

		String defaultImgUrl = ProductManager.getDefaultProductImg(product.product_imgs);

		// getDimensionPixelSize turns the dimension into whole pixels for this screen. That pixel
		// size is then passed to GadgetUtil to build a URL for an image of that width.
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.item_category_img_w);
		String realUrl = GadgetUtil.getImageUrlBySize(defaultImgUrl,size);
		ImageLoader.getInstance().displayImage(realUrl, goodByConditionViewHolder.mProductImg);
		
		// A final copy is captured by the new listener. The listener is replaced on each bind, so
		// a recycled row adds the product it now shows.
		final int productId = product.product_id;
		goodByConditionViewHolder.mBuyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addOneToShopcart(productId);
			}
		});
		return convertView;
	}
	
    private void addOneToShopcart(int pro_id) {
    	
    	// A user who is not logged in gets no server call and no toast; the method just returns.
    	if(!MUserManager.getInstant(mContext).isLogin()){
			return;
		}
    	String userid = MUserManager.getInstant(mContext).getUserId();
        // Always requests a quantity of 1. StatusCallback reports the result: SHOPCART_SUCCEED
        // shows a success toast, and any other code shows a failure toast.
        ShopCartLogic.getInstant(mContext).addShopcartOnServer(pro_id, 1, userid, new StatusCallback() {
			@Override
			public void getStatus(int statusCode) {
                if(statusCode==ShopCartLogic.SHOPCART_SUCCEED){
                    GadgetUtil.showShortToastCenter(mContext, "成功加入购物车");
                }else{
                	GadgetUtil.showShortToastCenter(mContext, "加入购物车失败");
                }
			}
}     );
    } 
	
	public class GoodByConditionViewHolder {
		public ImageView mProductImg;  //图片
		public TextView mProductNameView; //商品名称
		public TextView mTaoyxPriceView; //桃易行价
		public TextView mMarketPriceView; //市场价
		public TextView mBuyBtn; //购买按钮
		public Product mProduct;
    }
}
