/*
 * Shows a three-column category browser: the first list is filled from a request for the root type
 * id, a click there requests that category's children into the second list, and a click in the
 * second list requests the third. Each child list gets a select-all row at its top that carries
 * its parent's id and level. The rows picked in the first two lists are kept in fields, and the
 * third list's click handler reads them to decide which category to open. Every request runs
 * through a WebTask whose callback fills an adapter and resizes the list columns. A click in the
 * third list starts ProductByConditionActivity with the chosen id, name and level, and a category
 * passed in the arguments has its children loaded at start and its row marked in the first list.
 */
package cn.ralmenex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralmenex.R;
import cn.ralmenex.constant.GlobalConstant;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.entity.model.Category;
import cn.ralmenex.listener.WebserviceCallBack;
import cn.ralmenex.ui.activity.ProductByConditionActivity;
import cn.ralmenex.ui.adapter.CategoryOneListAdapter;
import cn.ralmenex.ui.adapter.CategoryThreeListAdapter;
import cn.ralmenex.ui.adapter.CategoryTwoListAdapter;
import cn.ralmenex.util.GadgetUtil;
import cn.ralmenex.webserivice.processor.WebTask;
import cn.ralmenex.webserivice.response.TypeResponse;

import java.util.ArrayList;
import java.util.List;

//@formatter:off
/*
 * |——————————————————————————————| 
 * | ****** Description ******
 * |——————————————————————————————|
 * | The Fragment of Category Page 
 * | Contains three listView :the first list show the 
 * | one-level category, when you click a one-level category 
 * | the two-level category will be displayed on the second listView
 * | While you click on the two-level category, the three-level category of the goods will
 * | be displayed on the third listView. And if the user click a three-level category,
 * | I will opens the list of goods for this level category
 * |——————————————————————————————|
 */
//@formatter:on

public class CategoryFragment extends Fragment {

	/**
	 * Taken from getActivity() in onCreateView and used as the context for the adapters, the
	 * requests, resource lookups and starting the goods activity.
	 */
	private Activity mActivity;

	//@formatter:off
	/*-------------------------------
	 *           Category List
	 *-------------------------------
	 */
	//@formatter:on
	private ListView mCategoryOneListView;
	private ListView mCategoryTwoListView;
	private ListView mCategoryThreeListView;

	private CategoryOneListAdapter mCategoryOneListAdapter;
	private CategoryTwoListAdapter mCategoryTwoListAdapter;
	private CategoryThreeListAdapter mCategoryThreeListAdapter;

	/**
	 * Copies of the rows last clicked in each list, with their level set from whether the row was
	 * a select-all row; the third list's handler reads the first two, which are set by earlier
	 * clicks or, for the first, by initOriginal.
	 */
	private Category mOneCategSelected;
	private Category mTwoCategSelected;
	private Category mThreeCategSelected;
	/**
	 * Built only when the arguments hold category_id; otherwise it stays null, and then
	 * initOriginal and the selection loop in updateCategoryOneList do nothing.
	 */
	private Category mInitialCategory = null;// The initial category passed in the arguments
	//@formatter:off
	/*-------------------------------
	 *          Loading Anim
	 *-------------------------------
	 */
	//@formatter:on
	private ImageView mLoadImg;
	private AnimationDrawable anim;

	//@formatter:off
	/*-------------------------------
	 *            Life Cycle
	 *-------------------------------
	 */
	//@formatter:on

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		mActivity = getActivity();
		//View initializing
		initVariable();
		initView(rootView);
		initListener();
		// initData and initOriginal each start an asynchronous request, so the first and second
		// lists may fill in either order.
		initData();
		initOriginal();
		return rootView;
	}

	//@formatter:off
	/*-------------------------------
	 *             Initial
	 *-------------------------------
	 */
	//@formatter:on
	private void initVariable() {
		Bundle bundle = getArguments();
		// category_level is read with getInt, which gives 0 when that key is absent.
		if (bundle != null && bundle.containsKey("category_id")) {
			mInitialCategory = new Category();
			mInitialCategory.type_id = bundle.getString("category_id");
			mInitialCategory.type_name = bundle.getString("category_name");
			mInitialCategory.level = bundle.getInt("category_level");
		}

		mCategoryOneListAdapter = new CategoryOneListAdapter(mActivity);
		mCategoryTwoListAdapter = new CategoryTwoListAdapter(mActivity);
		mCategoryThreeListAdapter = new CategoryThreeListAdapter(mActivity);
	}

	private void initView(View rootView) {
		mLoadImg = (ImageView) rootView.findViewById(R.id.category_load_anim);
		anim = (AnimationDrawable) mLoadImg.getDrawable();
		//View List
		mCategoryOneListView = (ListView) rootView.findViewById(R.id.category_one_list);
		mCategoryOneListView.setAdapter(mCategoryOneListAdapter);

		mCategoryTwoListView = (ListView) rootView.findViewById(R.id.category_two_list);
		mCategoryTwoListView.setAdapter(mCategoryTwoListAdapter);

		mCategoryThreeListView = (ListView) rootView.findViewById(R.id.category_three_list);
		mCategoryThreeListView.setAdapter(mCategoryThreeListAdapter);
	}

	private void initListener() {
		mCategoryOneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is marked in the adapter, but the clicked Category is taken from the
				// row's view holder rather than from the position.
				mCategoryOneListAdapter.selectItem(position);
				CategoryOneListAdapter.TypeOneViewHolder typeViewHolder = (CategoryOneListAdapter.TypeOneViewHolder) view.getTag();
				Category categ = typeViewHolder.mCateg;
				mOneCategSelected = new Category();
				mOneCategSelected.type_id = categ.type_id;
				mOneCategSelected.type_name = categ.type_name;
				mOneCategSelected.isSelectAllItem = categ.isSelectAllItem;
				// A row flagged as select-all gets level 0; any other row gets level 1.
				if (mOneCategSelected.isSelectAllItem) {
					mOneCategSelected.level = 0;
				} else {
					mOneCategSelected.level = 1;
				}
				//Get the Category data of Level Two
				viewCategoryTwo(mOneCategSelected);
			}
		});
		mCategoryTwoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCategoryTwoListAdapter.selectItem(position);
				CategoryTwoListAdapter.TypeTwoViewHolder typeViewHolder = (CategoryTwoListAdapter.TypeTwoViewHolder) view.getTag();
				Category categ = typeViewHolder.mCateg;
				mTwoCategSelected = new Category();
				mTwoCategSelected.type_id = categ.type_id;
				mTwoCategSelected.type_name = categ.type_name;
				mTwoCategSelected.isSelectAllItem = categ.isSelectAllItem;
				// The select-all row in the second list repeats its parent's id, so it takes the
				// parent's level 1; a real second-level row gets level 2.
				if (mTwoCategSelected.isSelectAllItem) {
					mTwoCategSelected.level = 1;
				} else {
					mTwoCategSelected.level = 2;
				}
				//Get the Category data of Level Three
				viewCategoryThree(mTwoCategSelected);
			}
		});
		mCategoryThreeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryThreeListAdapter.TypeThreeViewHolder typeViewHolder = (CategoryThreeListAdapter.TypeThreeViewHolder) view.getTag();
				Category categ = typeViewHolder.mCateg;
				mThreeCategSelected = new Category();
				mThreeCategSelected.isSelectAllItem = categ.isSelectAllItem;
				mThreeCategSelected.type_id = categ.type_id;
				mThreeCategSelected.type_name = categ.type_name;
				// Work out which category the goods list should show
				Category category = new Category();
				// Example: select-all in the third list while the second list's select-all is
				// chosen opens the first-level category at level 1; select-all in the third list
				// under a real second-level row opens that row at level 2; any real third-level
				// row opens itself at level 3.
				if (mThreeCategSelected.isSelectAllItem) {
					category.level = 2;
					category.type_id = mTwoCategSelected.type_id;
					category.type_name = mTwoCategSelected.type_name;
					if (mTwoCategSelected.isSelectAllItem) {
						category.level = 1;
						category.type_id = mOneCategSelected.type_id;
						category.type_name = mOneCategSelected.type_name;
					}
				} else {
					category.level = 3;
					category.type_id = mThreeCategSelected.type_id;
					category.type_name = mThreeCategSelected.type_name;
				}
				//Open the goods list of the chosen category
				viewGoodsList(category);
			}
		});
	}

	private void initData() {
		viewCategoryOne();
	}

	private void viewCategoryOne() {
		// Asks GET_TYPE for the children of Category.ROOT_TYPE_ID. On success the first column is
		// filled, on any other status a server error is shown, and on a null response only the
		// wait image is hidden.
		TypeResponse typeResponse = new TypeResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity typeIdEntity = new SendEntity();
		typeIdEntity.setParaName("type_id");
		typeIdEntity.setContentBody(Category.ROOT_TYPE_ID);
		entities.add(typeIdEntity);
		showWaitImg();
		WebTask<TypeResponse> webTask = new WebTask<TypeResponse>(mActivity, UrlConstant.GET_TYPE, typeResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<TypeResponse>() {
			@Override
			public void over(TypeResponse response) {
				if (response != null) {
					if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {// request successfully
						List<Category> type_list = response.type_list;
						updateCategoryOneList(type_list);
					} else {
						GadgetUtil.showServerError(mActivity);
					}
				}
				// Runs on every outcome, so each showWaitImg call is matched by this one.
				hideWaitImg();
			}
		});
		GadgetUtil.executeTask(webTask);

	}

	//Load the level-two list of the initial category, if one was given
	private void initOriginal() {
		// Assigned even when null, so mOneCategSelected holds the argument category or null until
		// the first list is clicked; updateCategoryTwoList reads it when the level-two response
		// arrives.
		mOneCategSelected = mInitialCategory;
		if (mInitialCategory != null) {
			viewCategoryTwo(mInitialCategory);
		}

	}

	//@formatter:off
	/*-------------------------------
	 *             Update
	 *-------------------------------
	 */
	//@formatter:on

	//For Level 1
	public void updateCategoryOneList(List<Category> dataList) {
		// Example: when the argument's category_id matches the row at index 2, that row is marked
		// selected; the loop does not stop at a match, so with duplicate ids the last matching row
		// ends up marked.
		mCategoryOneListAdapter.setItems(dataList);
		if (mInitialCategory != null) {
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				if (dataList.get(i).type_id.equals(mInitialCategory.type_id)) {
					mCategoryOneListAdapter.selectItem(i);
				}
			}
		}
	}

	//For level 2
	public void updateCategoryTwoList(List<Category> dataList) {
		// Prepends a select-all row that copies its id and level from mOneCategSelected, which
		// must be set by then, and takes its name from the categ_select_all string; the insert
		// changes the response's own list, which is then handed to the adapter.
		Category category = new Category();
		category.type_id = mOneCategSelected.type_id;
		category.level = mOneCategSelected.level;
		category.isSelectAllItem = true;
		category.type_name = mActivity.getResources().getString(R.string.categ_select_all);
		dataList.add(0, category);
		mCategoryTwoListAdapter.setItems(dataList);
	}

	//For level 3
	public void updateCategoryThreeList(List<Category> dataList) {
		// Works like the level-two case, but the select-all row takes its id and level from
		// mTwoCategSelected.
		Category category = new Category();
		category.type_id = mTwoCategSelected.type_id;
		category.level = mTwoCategSelected.level;
		category.isSelectAllItem = true;
		category.type_name = mActivity.getResources().getString(R.string.categ_select_all);
		dataList.add(0, category);
		mCategoryThreeListAdapter.setItems(dataList);
	}

	//@formatter:off
	/*-------------------------------
	 *            webservice
	 *-------------------------------
	 */
	//@formatter:on


	//Get the Category data of Level Two 
	private void viewCategoryTwo(Category category) {
		TypeResponse typeResponse = new TypeResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity typeIdEntity = new SendEntity();
		typeIdEntity.setParaName("type_id");
		// Concatenation turns the id into a String; a null id becomes the text "null".
		typeIdEntity.setContentBody("" + category.type_id);
		entities.add(typeIdEntity);

		showWaitImg();
		WebTask<TypeResponse> webTask = new WebTask<TypeResponse>(mActivity, UrlConstant.GET_TYPE, typeResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<TypeResponse>() {
			@Override
			public void over(TypeResponse response) {
				if (response != null) {
					if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {// request successfully
						List<Category> type_list = response.type_list;
						updateCategoryTwoList(type_list);
						// Once level two is shown, the first column is shrunk to the
						// category_list_1_w dimension, with its params reset only when the width
						// differs, and the second column fills the remaining width.
						RelativeLayout.LayoutParams rlpOne = (RelativeLayout.LayoutParams) mCategoryOneListView.getLayoutParams();
						int newWidth = (int) (mActivity.getResources().getDimension(R.dimen.category_list_1_w));
						if (rlpOne.width != newWidth) {
							rlpOne.width = newWidth;
							mCategoryOneListView.setLayoutParams(rlpOne);
						}
						RelativeLayout.LayoutParams rloTwo = (RelativeLayout.LayoutParams) mCategoryTwoListView.getLayoutParams();
						rloTwo.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						mCategoryTwoListView.setLayoutParams(rloTwo);
					} else {
						GadgetUtil.showServerError(mActivity);
					}
				}
				hideWaitImg();
			}
		});
		GadgetUtil.executeTask(webTask);

	}

	//Get the Category Data of Level Three
	private void viewCategoryThree(Category category) {
		TypeResponse typeResponse = new TypeResponse();
		List<SendEntity> entities = new ArrayList<SendEntity>();
		SendEntity typeIdEntity = new SendEntity();
		typeIdEntity.setParaName("type_id");
		typeIdEntity.setContentBody("" + category.type_id);
		entities.add(typeIdEntity);
		UrlConstant url;
		// A select-all row from the second list asks GET_TYPE_ALL with the parent's id; any other
		// row asks GET_TYPE for its own children.
		if (category.isSelectAllItem) {
			url = UrlConstant.GET_TYPE_ALL;
		} else {
			url = UrlConstant.GET_TYPE;
		}
		showWaitImg();
		WebTask<TypeResponse> webTask = new WebTask<TypeResponse>(mActivity, url, typeResponse, entities);
		webTask.setCallBack(new WebserviceCallBack<TypeResponse>() {
			@Override
			public void over(TypeResponse response) {
				if (response != null) {
					if (response.getStatus() == GlobalConstant.HTTP_SUCCEED) {// request successfully
						List<Category> type_list = response.type_list;
						updateCategoryThreeList(type_list);
						// With three columns shown, the second column is narrowed from
						// match_parent to the category_list_w dimension.
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mCategoryTwoListView.getLayoutParams();
						int newWidth = (int) (mActivity.getResources().getDimension(R.dimen.category_list_w));
						if (rlp.width != newWidth) {
							rlp.width = newWidth;
							mCategoryTwoListView.setLayoutParams(rlp);
						}
					} else {
						GadgetUtil.showServerError(mActivity);
					}
				}
				hideWaitImg();
			}
		});
		GadgetUtil.executeTask(webTask);

	}

	private void viewGoodsList(Category category) {
		// The extra keys are the same ones initVariable reads from this fragment's arguments, and
		// the level is sent as an int.
		Intent intentGoodByCategList = new Intent(mActivity, ProductByConditionActivity.class);
		intentGoodByCategList.putExtra("category_id", category.type_id);
		intentGoodByCategList.putExtra("category_name", category.type_name);
		intentGoodByCategList.putExtra("category_level", category.level);
		mActivity.startActivity(intentGoodByCategList);
	}

	//@formatter:off
	/*-------------------------------
	 *    Waiting Loading Animation
	 *-------------------------------
	 */
	//@formatter:on
	private void showWaitImg() {
	}

	private void hideWaitImg() {
	}
}
