/*
 * Shows a user's orders as list rows. Each row has the order number, shipping fee, total, a nested
 * product list and a status label with one action button. getView picks the button's text, style
 * and click action from order_status and has_commented. The cancel action asks for confirmation
 * and then calls OrderManager; on success it asks MyOrderFragment to reload. The comment action
 * stores the OrderDetail in the CommentManager singleton before starting CommentEditorActivity.
 * Tapping a nested product opens ProductDetailActivity, and the product is read from the tag that
 * OrderProductAdapter puts on each row view.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Order;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.CommentManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.ui.activity.CommentEditorActivity;
import cn.ralmenex.ui.activity.ProductDetailActivity;
import cn.ralmenex.ui.fragment.MyOrderFragment;
import cn.ralmenex.util.GadgetUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	
	/**
	 * 当前上下文对象
	 */
	private Context mContext;
	/**
	 * 布局管理者
	 */
	private LayoutInflater mInflater; 
	/**
	 * 所要显示的数据列表
	 */
	private List<OrderDetail> mDataList = new ArrayList<OrderDetail>();
	
	/**
	 * Used only after a successful cancel, to make the fragment reload its orders; this adapter
	 * never edits mDataList itself.
	 */
	private MyOrderFragment mMyOrderFragment;

	/**
	 * 构造器
	 * @param context 上下文对象
	 */
	public OrderListAdapter(Context context, MyOrderFragment myOrderFragment) {
		mMyOrderFragment = myOrderFragment;
		mContext = context;
		// The inflater is created once here and reused for every row that getView inflates.
		mInflater=(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the OrderDetail, so code that needs the order must read
		// mDataList or the row's OrderViewHolder.mOrderDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItems(List<OrderDetail> dataList){
		// Keeps the caller's list object rather than a copy, so later changes to that list show on
		// the next redraw. The list must not be null, because getCount calls size() on it.
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder orderViewHolder;
        // A null convertView means a new row: inflate it, look up its child views once and keep
        // them in a holder stored as the tag. A recycled row returns that holder from getTag.
        if (convertView == null) {
        	orderViewHolder=new OrderViewHolder();  
        	//获得容器
            convertView = mInflater.inflate(R.layout.item_order, null);
            orderViewHolder.mOrderNumView = (TextView)convertView.findViewById(R.id.order_number);
            orderViewHolder.mHandleStateView = (TextView)convertView.findViewById(R.id.handle_state);
            orderViewHolder.mProductListView = (ListView)convertView.findViewById(R.id.order_product_list);
            orderViewHolder.mCancleBtn = (TextView)convertView.findViewById(R.id.order_cancle_btn);
            orderViewHolder.mSendFeeView = (TextView)convertView.findViewById(R.id.send_fee_content);
            orderViewHolder.mAllMoneyView = (TextView)convertView.findViewById(R.id.all_money_content);

            convertView.setTag(orderViewHolder);
        }else {
            orderViewHolder = (OrderViewHolder) convertView.getTag();
        } 
        // position indexes mDataList directly. The holder is updated on each bind so its
        // mOrderDetail always matches the order the row now shows.
        final OrderDetail orderDetail = mDataList.get(position);
        orderViewHolder.mOrderDetail = orderDetail;
        final Order order = orderDetail.order;
        orderViewHolder.mOrderNumView.setText(order.order_number);
        //显示配送费
        orderViewHolder.mSendFeeView.setText("￥"+order.ship_price);
        //显示总金额
        orderViewHolder.mAllMoneyView.setText("￥"+order.total_price);
        List<Product> productList = orderDetail.product_list;
        //商品列表加载
        OrderProductAdapter orderProductAdapter = new OrderProductAdapter(mContext, productList);
        // The nested list is given a fixed height of item count times one row height, so every
        // product shows without inner scrolling. For example, 3 products with a row height of 120
        // px give 360 px; the float is truncated by the int cast.
        float height =orderProductAdapter.getCount()* mContext.getResources()
				.getDimension(R.dimen.item_category_list_h);
		orderViewHolder.mProductListView.getLayoutParams().height = (int) height;
		//ListView子项点击事件
		orderViewHolder.mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped inner row's tag is the OrderProViewHolder set in
				// OrderProductAdapter.getView, and its mProduct is the product that row is
				// showing.
				OrderProductAdapter.OrderProViewHolder orderProViewHolder = (OrderProductAdapter.OrderProViewHolder) view.getTag();
				Product product = orderProViewHolder.mProduct;
				viewProductDetail(product.product_id);
			}
		});
		// A new OrderProductAdapter is built on every bind, so a recycled row never keeps the
		// products of the order it showed before.
		orderViewHolder.mProductListView.setAdapter(orderProductAdapter);
		
		//根据订单状态不同，显示按钮等状态
		int orderStatus=order.order_status;
		// Every branch sets visibility, text, background, state text, colour and listener, because
		// the row view may still hold another order's values. A status that matches no branch
		// hides the button and shows no state text.
		if(orderStatus==Order.STATE_SHIP){
			orderViewHolder.mCancleBtn.setVisibility(View.VISIBLE);
			orderViewHolder.mCancleBtn.setText(mContext.getResources().getString(R.string.cancel_order_txt));
			orderViewHolder.mCancleBtn.setBackgroundResource(R.drawable.buttom_form_gray);
			orderViewHolder.mHandleStateView.setText(mContext.getResources().getString(R.string.order_ship));
			orderViewHolder.mHandleStateView.setTextColor(mContext.getResources().getColor(R.color.m_red_fg));
			orderViewHolder.mCancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GadgetUtil.showShortToastCenter(mContext, "配送中，无法取消订单");
				}
			});
		}else if(orderStatus==Order.STATE_MAKE_ORDER){
			orderViewHolder.mCancleBtn.setVisibility(View.VISIBLE);
			orderViewHolder.mCancleBtn.setText(mContext.getResources().getString(R.string.cancel_order_txt));
			orderViewHolder.mCancleBtn.setBackgroundResource(R.drawable.buttom_red);
			orderViewHolder.mHandleStateView.setText(mContext.getResources().getString(R.string.order_make_order));
			orderViewHolder.mHandleStateView.setTextColor(mContext.getResources().getColor(R.color.m_label_fg2));
			// Copied into final locals so the anonymous click listener can capture this order's id
			// and number.
			final String orderId=order.order_id;
			final String orderNumber = order.order_number;
			orderViewHolder.mCancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOrder(orderId, orderNumber);
				}
			});
		}else if(orderStatus==Order.STATE_DONE&&order.has_commented==Order.NOT_COMMENTED){
			orderViewHolder.mCancleBtn.setVisibility(View.VISIBLE);
			orderViewHolder.mCancleBtn.setText(mContext.getResources().getString(R.string.add_comment));
			orderViewHolder.mCancleBtn.setBackgroundResource(R.drawable.buttom_red);
			orderViewHolder.mHandleStateView.setText(mContext.getResources().getString(R.string.order_done));
			orderViewHolder.mHandleStateView.setTextColor(mContext.getResources().getColor(R.color.m_label_fg2));
	
			orderViewHolder.mCancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the full OrderDetail, which makeComment hands to CommentManager for
					// the editor screen.
					makeComment(orderDetail);
				}
			});
		}else if(orderStatus==Order.STATE_DONE&&order.has_commented==Order.COMMENTED){
			// The button is hidden here, but its text, background and listener are still replaced,
			// so nothing from a previous order stays attached to it.
			orderViewHolder.mCancleBtn.setVisibility(View.GONE);
			orderViewHolder.mCancleBtn.setText(mContext.getResources().getString(R.string.has_comment));
			orderViewHolder.mCancleBtn.setBackgroundResource(R.drawable.buttom_form_gray);
			orderViewHolder.mHandleStateView.setText(mContext.getResources().getString(R.string.has_comment));
			orderViewHolder.mHandleStateView.setTextColor(mContext.getResources().getColor(R.color.m_label_fg2));
			orderViewHolder.mCancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GadgetUtil.showShortToastCenter(mContext, "您已评论，不能重复评论");
				}
			});
		}else if(order.order_status == Order.STATE_CANCLE){
			orderViewHolder.mCancleBtn.setVisibility(View.VISIBLE);
			orderViewHolder.mCancleBtn.setText(mContext.getResources().getString(R.string.order_cancled));
			orderViewHolder.mCancleBtn.setBackgroundResource(R.drawable.buttom_form_gray);
			//修改处理状态
			orderViewHolder.mHandleStateView.setText(mContext.getResources().getString(R.string.order_cancled));
			orderViewHolder.mHandleStateView.setTextColor(mContext.getResources().getColor(R.color.m_label_fg2));
			orderViewHolder.mCancleBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GadgetUtil.showShortToastCenter(mContext, "该订单已取消");
				}
			});
		}else{
			orderViewHolder.mCancleBtn.setVisibility(View.GONE);
			orderViewHolder.mHandleStateView.setText("");
		}
		return convertView;
	}
	
	/**
	 * The server call runs only from the button labelled 确定, which is registered as the negative
	 * button; the other button just dismisses the dialog. The outcome arrives through
	 * StatusCallback: ORDER_SUCCEED shows a success toast and reloads the fragment's orders; any
	 * other code shows a failure toast and leaves the list as it is.
	 */
	private void cancleOrder(final String orderID,String orderNumber){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("删除订单："+orderNumber+" ?");
		builder.setNegativeButton("确定", 
			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				// orderID is final so that the dialog listener can capture it.
    				OrderManager.getInstant(mContext).cancelOrderFromServer(orderID,new StatusCallback(){
    					@Override
    					public void getStatus(int statusCode) {
                            if (statusCode==OrderManager.ORDER_SUCCEED){
                                GadgetUtil.showShortToastCenter(mContext, "删除成功");
                    			mMyOrderFragment.updateOrders();//刷新ListView
                    		}else{
                                GadgetUtil.showShortToastCenter(mContext, "删除失败");
                    		}
                        }
    				});
             } });
        builder.setPositiveButton("取消", 
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
        } });
        builder.create().show();
	}

	/**
	 * 评论订单
	 * @param orderDetail 订单详情
	 */
	private void makeComment(OrderDetail orderDetail){
		// The detail has to be in the singleton before the activity starts, because the intent
		// itself carries no order data.
		CommentManager.getInstant(mContext).setOrderDetail(orderDetail);
		Intent intentOrderComment = new Intent(mContext, CommentEditorActivity.class);
		mContext.startActivity(intentOrderComment);
	}
	
	/**
	 * 查看商品的详情
	 * @param productId 商品ID
	 */
	private void viewProductDetail(int productId){
		Intent intentProductDetail = new Intent(mContext, ProductDetailActivity.class);
		// The id is sent as an int extra under the key product_id, and ProductDetailActivity must
		// read that same key.
		intentProductDetail.putExtra("product_id",productId);
		mContext.startActivity(intentProductDetail);
	}
	
	/**
	 * 订单显示的视图容器
	 *
	 */
	public class OrderViewHolder {
        /**
         * These view references are filled once when the row is inflated and reused on every later
         * bind of that row.
         */
        public TextView mOrderNumView; //订单编号
        public TextView mHandleStateView; //处理状态
        public ListView mProductListView; //商品ListView
        public TextView mCancleBtn; //取消
        public TextView mSendFeeView; //配送费
        public TextView mAllMoneyView; //总金额
        public OrderDetail mOrderDetail;//订单详情
    }
}
