/*
 * Binds the products of one order to rows showing an image, a name, a unit price and a quantity.
 * OrderListAdapter builds one instance for each order row it binds and sets it on that row's inner
 * ListView. Each row's tag holds an OrderProViewHolder whose mProduct the order adapter's item
 * click listener reads.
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
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderProductAdapter extends BaseAdapter{
	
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
	 * @param dataList 显示的数据
	 */
	public OrderProductAdapter(Context context,List<Product> dataList) {
		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		// No observer is registered yet at this point, so the notify inside setItems only stores
		// the list.
		setItems(dataList);
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Product; callers get the product from the row holder's
		// mProduct.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderProViewHolder orderProViewHolder;
        if (convertView == null) {
        	orderProViewHolder=new OrderProViewHolder();  
        	//获得容器
            convertView = mInflater.inflate(R.layout.item_order_goods, null);
            orderProViewHolder.mOrderProImg = (ImageView)convertView.findViewById(R.id.order_goods_image);
            orderProViewHolder.mOrderProNameView = (TextView)convertView.findViewById(R.id.order_goods_name);
            orderProViewHolder.mOrderProTaoyxPriceView = (TextView)convertView.findViewById(R.id.order_product_price);
            orderProViewHolder.mOrderProNumView = (TextView)convertView.findViewById(R.id.order_goods_number);
            convertView.setTag(orderProViewHolder);
        }else {
            orderProViewHolder = (OrderProViewHolder) convertView.getTag();
        } 
        Product product = mDataList.get(position);
        // Set on every bind so that a tapped recycled row reports the product it shows now, not an
        // earlier one.
        orderProViewHolder.mProduct = product;
		// ProductManager picks one path from product_imgs, GadgetUtil turns it into a full URL,
		// and Universal Image Loader loads it into the reused ImageView.
		String defaultImageUrl = ProductManager.getDefaultProductImg(product.product_imgs);
		ImageLoader.getInstance().displayImage(GadgetUtil.getImageUrl(defaultImageUrl), orderProViewHolder.mOrderProImg);
		orderProViewHolder.mOrderProNameView.setText(product.product_name);
		orderProViewHolder.mOrderProTaoyxPriceView.setText("￥"+product.product_price);
        // The quantity is prefixed with "x ", so a count of 2 shows as "x 2".
        orderProViewHolder.mOrderProNumView.setText("x "+product.product_num);
        return convertView;
	}
	
	public class OrderProViewHolder {
		public ImageView mOrderProImg;  //商品图片
		public TextView mOrderProNameView;  //商品名称
		public TextView mOrderProTaoyxPriceView; //单价
		public TextView mOrderProNumView; //商品数量
		public Product mProduct;
    }
}
