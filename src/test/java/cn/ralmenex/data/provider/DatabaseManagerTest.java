package cn.ralmenex.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cn.ralmenex.constant.DatabaseConstant;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.entity.model.SearchWord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DatabaseManager and DataBaseHelper keep the first test's application for the whole run, so the
 * database outlives a test: each test starts from the rows it sets up itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private static DatabaseManager manager() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchHistoryClearsThenIsNewestFirstAndCountsRepeats() {
        manager().updateSearchKeyword("西瓜", 500);
        manager().clearSearchKeyword();
        assertTrue(manager().getSearchWords().isEmpty());

        manager().updateSearchKeyword("苹果", 1000);
        manager().updateSearchKeyword("香蕉", 2000);
        manager().updateSearchKeyword("苹果", 3000);

        List<SearchWord> words = manager().getSearchWords();
        assertEquals(2, words.size());
        assertEquals("苹果", words.get(0).popular_search_word);
        assertEquals(2, words.get(0).popular_search_count);
        assertEquals("香蕉", words.get(1).popular_search_word);
        assertEquals(1, words.get(1).popular_search_count);
    }

    @Test
    public void savedLoginKeepsOneRowWithTheNewestPasswordUntilRemoved() {
        MUser user = new MUser();
        user.user_id = "7";
        user.user_telephone = "13800000000";
        manager().saveUser(user, "old");
        manager().saveUser(user, "new");

        assertEquals("new", manager().getSimpleUser("13800000000").mPsd);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DatabaseConstant.URIConstant.URI_USER, null,
                "user_telephone=?", new String[] { "13800000000" }, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        assertTrue(manager().removeUser("13800000000"));
        assertNull(manager().getSimpleUser("13800000000").mPsd);
    }
}
