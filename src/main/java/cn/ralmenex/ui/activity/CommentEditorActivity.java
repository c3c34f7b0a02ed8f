/*
 * Shows the products of one order so a comment can be entered for each, then submits them all in
 * one batch. The order number, the order and the product list all come from CommentManager, which
 * must hold them when this screen opens. The adapter holds the list, and submit reads
 * comment_content back from each Product in it. Success closes the screen with a thank-you toast;
 * failure leaves it open with a retry toast.
 */
package cn.ralmenex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.CommentToSubmit;
import cn.ralmenex.entity.model.Order;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.CommentManager;
import cn.ralmenex.ui.adapter.CommentEditorAdapter;
import cn.ralmenex.util.GadgetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论编辑界面
 */
public class CommentEditorActivity extends Activity implements View.OnClickListener {
    
    // comment list view
    private ListView             mCommentListView;
    // header text
    private TextView             mHeadTxt;
    // submit btn
    private TextView             mSubmitBtn;
    // adapter
    private CommentEditorAdapter mCommentAdapter;
    // back btn
    private ImageView            mBackBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_editor);
        
        initVariable();
        initView();
        initListener();
        initData();
    }
    
    /**
     * Initialize variables
     */
    private void initVariable() {
        // The adapter is created before initView because initView attaches it to the list view.
        mCommentAdapter = new CommentEditorAdapter(this);
    }
    
    /**
     * Initialize layout
     */
    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.comment_back_btn);
        mHeadTxt = (TextView) findViewById(R.id.comment_header);
        mCommentListView = (ListView) findViewById(R.id.procomment_list);
        mSubmitBtn = (TextView) findViewById(R.id.submit_comment);
        mCommentListView.setAdapter(mCommentAdapter);
    }
    
    /**
     * Initialize listener
     */
    private void initListener() {
        mBackBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }
    
    /**
     * Initialize data
     */
    private void initData() {
        // The header reads "订单：" followed by the order number; a null number would show as the
        // text null through string concatenation.
        String orderNumber = CommentManager.getInstant(this).getOrderNumber();
        mHeadTxt.setText("订单：" + orderNumber);
        // 更新商品列表
        updateProduct();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back_btn:
                closeWin();
                break;
            case R.id.submit_comment:
                submitComment();
                break;
            default:
                break;
        }
    }
    
    /**
     * update products
     */
    private void updateProduct() {
        List<Product> productList = CommentManager.getInstant(this).getProductList();
        refreshProductList(productList);
    }
    
    /**
     * update list view
     * @param productList
     */
    private void refreshProductList(List<Product> productList) {
        // The manager's list goes straight to the adapter; this activity keeps no copy of its own,
        // and submit later reads it back through getDataList.
        mCommentAdapter.setItems(productList);
    }
    
    /**
     * close current window
     */
    private void closeWin() {
        finish();
    }
    
    /**
     * submit comment
     */
    private void submitComment() {
        Order order = CommentManager.getInstant(this).getOrder();
        List<CommentToSubmit> comment_list = new ArrayList<CommentToSubmit>();
        List<Product> productList = mCommentAdapter.getDataList();
        // One CommentToSubmit is built per product, in list order, copying only product_id and
        // comment_content. A product with no comment is still included, and an empty list gives an
        // empty batch that is still submitted.
        for (Product product : productList) {
            CommentToSubmit commentToSubmit = new CommentToSubmit();
            commentToSubmit.product_id = product.product_id;
            commentToSubmit.comment_content = product.comment_content;
            comment_list.add(commentToSubmit);
        }
        
        CommentManager.getInstant(this).submitComment(
                order,
                comment_list,
                new StatusCallback() {
                    
                    @Override
                    public void getStatus(int status) {
                        // Only COMMENT_SUCCEED counts as success; every other status shows the
                        // same retry toast and keeps the screen open for another submit.
                        if (status == CommentManager.COMMENT_SUCCEED) {
                            onSubmitSucceed();
                        } else {
                            GadgetUtil.showShortToastCenter(CommentEditorActivity.this, "提交失败，请稍后重试");
                        }
                    }
                });
    }
    
    /**
     * after submit succeed
     * the window will close
     */
    private void onSubmitSucceed() {
        GadgetUtil.showShortToastCenter(this, "提交成功，感谢您的支持");
        closeWin();
    }
}
