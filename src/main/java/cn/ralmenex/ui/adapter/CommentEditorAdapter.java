/*
 * Builds the comment-writing list: one row per product, with its image, its name and a text box.
 * Text typed into a box is copied at once into that Product's comment_content, so the list held
 * here carries the comments and getDataList hands them back. Because rows are recycled, each bind
 * first detaches the box's old TextWatcher, fills in the stored text, and then attaches a new
 * watcher for the current position. The holder keeps the watcher so the next bind can remove it.
 */
package cn.ralmenex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.logic.ProductManager;
import cn.ralmenex.util.GadgetUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论撰写页面的ListView的adpater
 * @ClassName CommentEditorAdapter
 * 
 */
public class CommentEditorAdapter extends BaseAdapter {

	/**
	 * Holds the products whose comment_content fields collect the typed text.
	 */
	private List<Product> mDataList = new ArrayList<Product>();

	private LayoutInflater mInflater;

	public CommentEditorAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void setItems(List<Product> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list rather than a copy, so the caller reads the typed comments straight
	 * from its Product objects.
	 */
	public List<Product> getDataList(){
		return mDataList;
	}
	
	

	// convertView为inflate好的item View，不为空时说明该view可以重复利用
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ProCommentViewHolder proCommentViewHolder;
		if (convertView == null) {
			proCommentViewHolder = new ProCommentViewHolder();
			// Inflated without a parent, hence the InflateParams suppression.
			convertView = mInflater.inflate(R.layout.item_comment_edit,
					null);

			proCommentViewHolder.mProductImg = (ImageView) convertView
					.findViewById(R.id.comment_goods_image);
			proCommentViewHolder.mProductNameView = (TextView) convertView
					.findViewById(R.id.comment_goods_name);
			proCommentViewHolder.mCommentInput = (EditText) convertView
					.findViewById(R.id.comment_input);
			convertView.setTag(proCommentViewHolder);
		} else {
			proCommentViewHolder = (ProCommentViewHolder) convertView.getTag();
		}

		// Captured so that the watcher keeps writing to this row's product after getView returns.
		final int pos = position;
		final Product product = mDataList.get(position);
		proCommentViewHolder.mProduct = product;

		// 展示产品图
		String defaultImageUrl = ProductManager
				.getDefaultProductImg(product.product_imgs);
		ImageLoader.getInstance().displayImage(
				GadgetUtil.getImageUrl(defaultImageUrl),
				proCommentViewHolder.mProductImg);

		// 展示产品名称
		proCommentViewHolder.mProductNameView.setText(product.product_name);
		// 复用的输入框先移除旧的监听，避免改写其他位置的评论
		if (proCommentViewHolder.mCommentWatcher != null) {
			// Removal must come before the setText below; otherwise setText would fire the old
			// watcher and copy this product's text into the position that row showed before.
			proCommentViewHolder.mCommentInput
					.removeTextChangedListener(proCommentViewHolder.mCommentWatcher);
		}
		// 展示评论内容
		proCommentViewHolder.mCommentInput.setText(product.comment_content);
		// 添加文本改变监听，获取EditText的内容，然后对产品对象的评论内容进行更新，为了保持显示，ViewAdapter的Data需保存评论内容
		proCommentViewHolder.mCommentWatcher = new TextWatcher(){

			// Left empty; only onTextChanged updates the data.
			public void afterTextChanged(Editable arg0) {
		
			}
			
			public void beforeTextChanged(CharSequence seq, int arg1, int arg2, int arg3) {
			
			}

			// Each change writes the whole current text. For example, typing "ok" stores "o" and
			// then "ok" into comment_content at pos.
			public void onTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
				mDataList.get(pos).comment_content = content.toString();
			}};
		// Attached after setText, so filling the box from stored data does not pass through the
		// watcher.
		proCommentViewHolder.mCommentInput
				.addTextChangedListener(proCommentViewHolder.mCommentWatcher);
		return convertView;
	}

	/**
	 * @ClassName ProCommentViewHolder
	 * @Description 缓存类
	 */
	public class ProCommentViewHolder {
		// 当前的product
		public Product mProduct;
		// 商品图片
		public ImageView mProductImg;
		// 商品名称
		public TextView mProductNameView;
		// 评论输入框
		public EditText mCommentInput;
		// 评论输入框当前的监听
		public TextWatcher mCommentWatcher;

	}
}
