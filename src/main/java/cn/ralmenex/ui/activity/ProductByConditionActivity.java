/*
 * Shows a server-paged product list for either a category or a search keyword, with sort tabs,
 * pull-to-refresh paging and a cart count badge. onCreate reads the search target from the
 * launching Intent, binds the views and requests page 1. Every request is built by pullForMoreData
 * from shared fields: the search type, the category or keyword, the page index and the sort
 * string. The sort tabs and pull-down both rewrite or reuse that state and reload from page 1,
 * while pull-up appends the next page. The cart listener is registered in onResume and cleared in
 * onPause, so cart updates reach this screen only while it is in the foreground.
 */
package cn.ralmenex.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Category;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.entity.model.SearchType;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.adapter.ProductListAdapter;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.GoodsByConditionResponse;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks and both pull directions of the list, so every user action that
 * triggers a reload enters through this class's callbacks.
 */
public class ProductByConditionActivity extends FragmentActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    // Top Bar
    private TextView mHeadTxtView;
    private ImageView mHeadBackBtn;
    private ImageView mLoadImg;
    /**
     * Taken from mLoadImg's drawable in initView; the cast there requires the layout to give that
     * ImageView an AnimationDrawable.
     */
    private AnimationDrawable anim;

    // Tab Bar
    private TextView mBarDefaultBtn;
    private RelativeLayout mBarSaleBtn;
    private ImageView mBarSaleMarkerImg;
    private RelativeLayout mBarPriceBtn;
    private ImageView mBarPriceMarkerImg;

    // Shopcart button
    private RelativeLayout mShopcartBtn;
    private TextView mShopcartNumView;
    /**
     * Declared as a TextView even though it serves as the badge background; scalePointView
     * animates it each time the count changes.
     */
    private TextView mShopcartNumBgImg;

    // List View
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mGoodsByConditionListView;
    private ProductListAdapter mGoodsByConditionListAdapter;

    // Key params that determine search
    private SearchType mCurrentSearchType = SearchType.CATEGORY;
    /**
     * One-based page number sent as page_num. It is reset to 1 for a fresh load and advanced only
     * after a non-empty successful response, so it always names the next page to request.
     */
    private int mCurrentPageIndex = 1;
    private Category mCategory;
    /**
     * Matches what the default tab sets through setCurrentSort("product_name", true), so the first
     * load and a default-tab click request the same order.
     */
    private String mCurrentSort = "product_name asc";
    private String mKeyWord = "";

    // Sort related param
    private boolean mSaleSortAsc = false;
    private boolean mPriceSortAsc = true;
    /**
     * True only for the tab picked last, so a repeated click on the same tab can be told apart
     * from switching tabs.
     */
    private boolean mHasSelectSaleSortBtn = false;
    private boolean mHasSelectPriceSortBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodsbycateg);
        initVariable();
        initView();
        initData();
    }

    /**
     * Must run before initView, which reads mCurrentSearchType and the category or keyword to set
     * the title. If neither extra is present, the type stays CATEGORY and mCategory keeps whatever
     * a fresh Category holds.
     */
    private void initVariable() {
        // Construct category instance
        mCategory = new Category();
        // Get d categ id from parent activity
        Intent intent = getIntent();
        // Judging whether DAMN call by category
        if (intent.hasExtra("category_id")) {
            mCategory.type_id = intent.getStringExtra("category_id");
            mCategory.type_name = intent.getStringExtra("category_name");
            // -1 is used when the level extra is missing; it is then sent as type_level "-1".
            mCategory.level = intent.getIntExtra("category_level", -1);
            mCurrentSearchType = SearchType.CATEGORY;
        } else if (intent.hasExtra("keyword")) {
            mKeyWord = intent.getStringExtra("keyword");
            mCurrentSearchType = SearchType.KEYWORD;
        }

        // Adpater set
        mGoodsByConditionListAdapter = new ProductListAdapter(this);
    }

    /**
     * Finds every view and attaches listeners. The adapter created in initVariable is set here, so
     * initVariable has to run first.
     */
    private void initView() {

        // Top bar
        mHeadTxtView = (TextView) findViewById(R.id.goods_categ_header_txt);
        // Set the category name or the keyword as title
        if (mCurrentSearchType == SearchType.CATEGORY) {
            mHeadTxtView.setText(mCategory.type_name);
        } else if (mCurrentSearchType == SearchType.KEYWORD) {
            mHeadTxtView.setText(mKeyWord);
        }
        // Back btn
        mHeadBackBtn = (ImageView) findViewById(R.id.goods_categ_back_btn);
        mHeadBackBtn.setOnClickListener(this);
        // Load
        mLoadImg = (ImageView) findViewById(R.id.goodsbycateg_load_anim);
        anim = (AnimationDrawable) mLoadImg.getDrawable();

        // Bar
        mBarDefaultBtn = (TextView) findViewById(R.id.sort_default_btn);
        mBarDefaultBtn.setOnClickListener(this);
        mBarSaleBtn = (RelativeLayout) findViewById(R.id.sort_sale_btn);
        mBarSaleMarkerImg = (ImageView) findViewById(R.id.sort_sale_marker);
        mBarSaleBtn.setOnClickListener(this);
        mBarPriceBtn = (RelativeLayout) findViewById(R.id.sort_price_btn);
        mBarPriceMarkerImg = (ImageView) findViewById(R.id.sort_price_marker);
        mBarPriceBtn.setOnClickListener(this);
        // Shopcart button
        mShopcartBtn = (RelativeLayout) findViewById(R.id.to_shopcart_btn);
        mShopcartBtn.setOnClickListener(this);
        mShopcartNumBgImg = (TextView) findViewById(R.id.goodbycate_point_bg);
        mShopcartNumView = (TextView) findViewById(R.id.shopcart_total_num);
        // List View
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_content_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        // Items go to the inner ListView returned by the pull-to-refresh wrapper, not to the
        // wrapper itself.
        mGoodsByConditionListView = mPullToRefreshListView.getRefreshableView();
        mGoodsByConditionListView.setAdapter(mGoodsByConditionListAdapter);
        mGoodsByConditionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter setting a GoodByConditionViewHolder with its product as each
                // row's tag.
                ProductListAdapter.GoodByConditionViewHolder goodByCategViewHolder =
                        (ProductListAdapter.GoodByConditionViewHolder) view.getTag();
                Product product = goodByCategViewHolder.mProduct;
                viewProductDetail(product.product_id);
            }
        });
    }

    /**
     * Fetches page 1 and replaces the list contents; nothing is shown until this request returns.
     */
    private void initData() {
        pullForMoreData(true);
    }

    /**
     * The listener is registered before the cart is asked to refresh, so it is already in place
     * when that request completes.
     */
    @Override
    protected void onResume() {
        // Listen to shopcart update event
        ShopCartLogic.getInstant(this).setOnShopCartUpdate(new ShopCartLogic.OnShopCartUpdateListener(){
            @Override
            public void getTotalProductNumber(int num) {
                refreshShopcartProdNumView(num);
            }
        });
        // Ask for shopcart again if the user is logged in
        refreshShopcartView();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Set again on resume; until then the cart does not hold this screen's views.
        ShopCartLogic.getInstant(this).setOnShopCartUpdate(null);
        super.onPause();
    }

    /**
     * Does nothing for a logged-out user, so the badge keeps its last text. A failed cart update
     * shows a centered short toast.
     */
    private void refreshShopcartView() {
        if (MUserManager.getInstant(this).getLoginState() == true) {
            String userId = MUserManager.getInstant(this).getUserId();
            ShopCartLogic.getInstant(this).updateShopcart(userId, new StatusCallback(){
                @Override
                public void getStatus(int status) {
                    if (status != ShopCartLogic.SHOPCART_SUCCEED) {
                        GadgetUtil.showShortToastCenter(ProductByConditionActivity.this, "初始化购物车失败");
                    }
                }
            });
        }
    }

    /**
     * The count is turned into a String because TextView.setText(int) would treat a bare int as a
     * string resource id.
     */
    private void refreshShopcartProdNumView(int num) {
        GadgetUtil.scalePointView(mShopcartNumBgImg);
        mShopcartNumView.setText(num + "");
    }

    /**
     * Builds the order_name value as a column, a space and a direction; for example
     * ("taoyx_price", false) gives "taoyx_price desc".
     */
    private void setCurrentSort(String columnName, boolean asc) {
        String orderString = "desc";
        if (asc) {
            orderString = "asc";
        }
        mCurrentSort = columnName + " " + orderString;
    }

    /**
     * With clearBefore true this resets to page 1 and replaces the list; with false it requests
     * mCurrentPageIndex and appends the results. The flag is captured by the callback, so each
     * response is applied in the mode its own request was made with.
     */
    private void pullForMoreData(final boolean clearBefore) {
        if (clearBefore) {
            mCurrentPageIndex = 1;
        }

        // Prepare request
        GoodsByConditionResponse goodsByConditionResponse = new GoodsByConditionResponse();
        // Parameters are sent in this order: the search-specific ones first, then page_num,
        // page_size and order_name.
        List<SendEntity> entities = new ArrayList<SendEntity>();
        // Prepare for url
        UrlConstant urlConstant = UrlConstant.GET_PRODUCT_BY_TYPE;
        // Check search type
        if (mCurrentSearchType == SearchType.CATEGORY) {
            // Set URL
            urlConstant = UrlConstant.GET_PRODUCT_BY_TYPE;
            // Add category param
            SendEntity categSendEntity = new SendEntity();
            categSendEntity.setParaName("product_cataloge");
            // String concatenation turns a null type_id into the text "null" rather than throwing
            // an exception.
            categSendEntity.setContentBody("" + mCategory.type_id);
            entities.add(categSendEntity);
            // Add level param
            SendEntity categLevelSendEntity = new SendEntity();
            categLevelSendEntity.setParaName("type_level");
            categLevelSendEntity.setContentBody("" + mCategory.level);
            entities.add(categLevelSendEntity);
        } else if (mCurrentSearchType == SearchType.KEYWORD) {
            // Set URL
            urlConstant = UrlConstant.GET_PRODUCT_BY_KEYWORD;
            // Add keyword param
            SendEntity keywordSendEntity = new SendEntity();
            keywordSendEntity.setParaName("keyword");
            keywordSendEntity.setContentBody("" + mKeyWord);
            entities.add(keywordSendEntity);
            
        }

        // Current page
        SendEntity pageIndexSendEntity = new SendEntity();
        pageIndexSendEntity.setParaName("page_num");
        pageIndexSendEntity.setContentBody("" + mCurrentPageIndex);
        entities.add(pageIndexSendEntity);
        // Pagesize
        SendEntity pageSizeSendEntity = new SendEntity();
        pageSizeSendEntity.setParaName("page_size");
        pageSizeSendEntity.setContentBody("" + GlobalConstant.HTTP_PAGE_SIZE);
        entities.add(pageSizeSendEntity);
        // Order
        SendEntity orderSendEntity = new SendEntity();
        orderSendEntity.setParaName("order_name");
        orderSendEntity.setContentBody("" + mCurrentSort);
        entities.add(orderSendEntity);
        // Show wait image
        showWaitImg();
        // Initiate get gooods by category request
        WebTask<GoodsByConditionResponse> web = new WebTask<GoodsByConditionResponse>(
                this, urlConstant, goodsByConditionResponse, entities);
        // The callback is set before executeTask, so it is in place before the request can finish.
        web.setCallBack(new WebserviceCallBack<GoodsByConditionResponse>() {
            @Override
            public void over(GoodsByConditionResponse response) {
                if (response != null) {
                    if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {
                        List<Product> productList = response.product_list;
                        // An empty page leaves the adapter and the page index untouched, even on a
                        // clearing load. For example, after page 3 succeeds the index is 4; if the
                        // next pull-up returns nothing, a toast appears and the next pull-up asks
                        // for page 4 again.
                        if (productList.size() > 0) {
                            // Judging whether need to clear list before load
                            if (clearBefore) {
                                updateGoodsByCategList(productList);
                            }
                            else {
                                loadMoreGoodsByCategList(productList);
                            }
                            // Incremented after either a replace or an append. A fresh load
                            // therefore leaves the index at 2, ready for the first pull-up.
                            mCurrentPageIndex++;
                        } else {
                            // Hint if there're no more prods
                            GadgetUtil.showShortToastCenter(ProductByConditionActivity.this, "没有更多商品了");
                        }
                    } else {
                        GadgetUtil.showServerError(ProductByConditionActivity.this);
                    }
                }
                // Both run whether the response is null, a server error or a success.
                mPullToRefreshListView.onRefreshComplete();
                hideWaitImg();
            }
        });
        GadgetUtil.executeTask(web);
    }

    /**
     * Replaces the adapter's whole item list; used only for page-1 responses.
     */
    public void updateGoodsByCategList(List<Product> goodsByCategList) {
        mGoodsByConditionListAdapter.setItems(goodsByCategList);
    }

    /**
     * Appends below the existing rows; used for every pull-up page after the first.
     */
    public void loadMoreGoodsByCategList(List<Product> goodsByCategList) {
        mGoodsByConditionListAdapter.addItemsToBottom(goodsByCategList);
    }

    /**
     * The id goes as an int extra under "product_id", so the detail screen has to read it with
     * getIntExtra.
     */
    private void viewProductDetail(int productId) {
        Intent intentProductDetail = new Intent(this, ProductDetailActivity.class);
        intentProductDetail.putExtra("product_id", productId);
        startActivity(intentProductDetail);
    }

    /**
     * Each sort tab first updates the tab state and mCurrentSort, then reloads from page 1. The
     * order matters because pullForMoreData reads mCurrentSort when it builds the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goods_categ_back_btn:
            finish();
            break;
        case R.id.sort_default_btn:
            handleClickTabBar(R.id.sort_default_btn);
            // Update
            pullForMoreData(true);
            break;
        case R.id.sort_sale_btn:
            handleClickTabBar(R.id.sort_sale_btn);
            // Update
            pullForMoreData(true);
            break;
        case R.id.sort_price_btn:
            handleClickTabBar(R.id.sort_price_btn);
            // Update
            pullForMoreData(true);
            break;
        case R.id.to_shopcart_btn:
            gotoShopcart();
            break;
        default:
            break;
        }
    }

    /**
     * Recolors the three tabs, sets the sort string and updates which tab counts as last selected.
     * A direction flips only when its tab was already selected. For example, tapping sales gives
     * "product_count desc", tapping it again gives "product_count asc", then tapping price gives
     * "taoyx_price asc".
     */
    private void handleClickTabBar(int tabBarId) {
        switch (tabBarId) {
        case R.id.sort_default_btn:
            mBarDefaultBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_bg));
            mBarSaleBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_unclick_bg));
            mBarPriceBtn.setBackgroundResource(R.drawable.border_corner_r);
            setCurrentSort("product_name", true);
            // Clearing both flags means the next sales or price tap keeps that tab's stored
            // direction instead of flipping it.
            mHasSelectSaleSortBtn = false;
            mHasSelectPriceSortBtn = false;
            break;
        case R.id.sort_sale_btn:
            mBarDefaultBtn.setBackgroundResource(R.drawable.border_corner_l);
            mBarSaleBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_bg));
            mBarPriceBtn.setBackgroundResource(R.drawable.border_corner_r);
            if (mHasSelectSaleSortBtn) {
                // The direction survives switching to another tab. Coming back to sales restores
                // the last sales order, and only a further tap reverses it.
                mSaleSortAsc = !mSaleSortAsc;
            }
            if (mSaleSortAsc) {
                mBarSaleMarkerImg.setImageResource(R.drawable.ico_arrow_up);
            } else {
                mBarSaleMarkerImg.setImageResource(R.drawable.ico_arrow_down);
            }
            // The sales tab orders by the product_count column.
            setCurrentSort("product_count", mSaleSortAsc);
            mHasSelectSaleSortBtn = true;
            mHasSelectPriceSortBtn = false;
            break;
        case R.id.sort_price_btn:
            mBarDefaultBtn.setBackgroundResource(R.drawable.border_corner_l);
            mBarSaleBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_unclick_bg));
            mBarPriceBtn.setBackgroundColor(getResources().getColor(R.color.goods_category_btn_bg));
            if (mHasSelectPriceSortBtn) {
                mPriceSortAsc = !mPriceSortAsc;
            }
            if (mPriceSortAsc) {
                mBarPriceMarkerImg.setImageResource(R.drawable.ico_arrow_up);
            }
            else {
                mBarPriceMarkerImg.setImageResource(R.drawable.ico_arrow_down);
            }
            // The sales flag is cleared, so returning to sales later does not flip its direction
            // on the first tap.
            setCurrentSort("taoyx_price", mPriceSortAsc);
            mHasSelectSaleSortBtn = false;
            mHasSelectPriceSortBtn = true;
            break;
        default:
            break;
        }
    }

    /**
     * Stamps the loading header with the current date and time in abbreviated form, then reloads
     * page 1 and replaces the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pullForMoreData(true);
    }

    /**
     * Uses the same timestamp label as pull-down, but appends the page at mCurrentPageIndex
     * instead of resetting.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pullForMoreData(false);
    }

    private void gotoShopcart() {
        Intent intentShopcart = new Intent(this, MainActivity.class);
        // This static flag is set before the launch so it already holds true when MainActivity
        // starts.
        IntentConstant.PRODUCT_DETAIL_TO_SHOPCART = true;
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
        // including this one, are finished and that instance is brought forward.
        intentShopcart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentShopcart);
    }

    private void showWaitImg() {
    }

    private void hideWaitImg() {
    }
}
