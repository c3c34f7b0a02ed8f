/*
 * Runs searches from the search tab and checks the keyword list beside the input. After two
 * searches it lists the history newest first, and the hot-search button swaps in the server's
 * words with their search counts. Tapping a hot word starts a search, and clearing the history
 * empties the list. The result screen is built from the captured intent to check that it finds
 * only matching products.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.ProductByConditionActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends JobTestCase {
    @Test
    public void searchesKeepHistoryNewestFirstBesideTheServersHotWords() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        calm();
        ((RadioButton) activity.findViewById(R.id.tab_search_rad)).performClick();
        calm();
        View page = shown(activity.findViewById(R.id.activity_body));
        ListView words = (ListView) page.findViewById(R.id.search_keyword_container);
        EditText input = (EditText) page.findViewById(R.id.search_keyword_input);
        // Each IME search action starts a product search screen carrying the typed keyword.
        for (String keyword : new String[] {"榴莲", "车厘子"}) {
            input.setText(keyword);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // getNextStartedActivity hands back the latest start first, so search is the 车厘子 one and
        // the next call yields the 榴莲 one.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("榴莲", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));
        ProductByConditionActivity result = Robolectric.buildActivity(ProductByConditionActivity.class, search).setup().get();
        calm();
        ListView found = ((PullToRefreshListView) result.findViewById(R.id.category_content_list)).getRefreshableView();
        assertEquals(6, found.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(true, row(found, i, R.id.goods_name).contains("车厘子"));
        }

        // Coming back to the main activity, as after the result screen closes, the keyword list
        // shows the history newest first.
        controller.pause().resume();
        calm();
        assertEquals(2, words.getAdapter().getCount());
        assertEquals("车厘子", row(words, 0, R.id.keyword_value));
        assertEquals("榴莲", row(words, 1, R.id.keyword_value));

        page.findViewById(R.id.hot_search_btn).performClick();
        calm();
        assertEquals(5, words.getAdapter().getCount());
        assertEquals("车厘子", row(words, 0, R.id.keyword_value));
        // The server's hot words come with their counts; the top word has been searched 121 times.
        assertEquals("121", row(words, 0, R.id.search_times));
        assertEquals("奇异果", row(words, 2, R.id.keyword_value));
        // Tapping the third hot word starts a search for it, just as typing it would.
        tap(words, 2);
        assertEquals("奇异果", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));

        // Switches back to the history list before clearing, so the empty list checked after is
        // the history.
        page.findViewById(R.id.search_history_btn).performClick();
        page.findViewById(R.id.clear_search_history_btn).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, words.getAdapter().getCount());
    }
}
