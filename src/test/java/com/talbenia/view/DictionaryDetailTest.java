/*
 * Checks that DictionaryDetail, handed an intent naming a database, a row and its title and
 * subtitle columns, shows that row's fields, bookmarks it and copies it. The test imports a
 * two-row CSV first so the named database exists, then drives everything through detail.data().
 */
package com.talbenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;

import com.talbenia.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDetailTest {

    @Test
    public void intentFromDictionaryShowsTheRow() throws Exception {
        Activity activity = Support.activityBehindCheck();
        Support.Import words = Support.importCsv(activity,
                Support.writeCsv(activity, "detail.csv", "word,meaning\nsun,a star\nmoon,a satellite\n"), ',');
        DictionaryDetail detail = new DictionaryDetail(activity);
        activity.setContentView(detail);
        Support.idle();

        // Rows are numbered from 1 in file order, so id 2 is moon; title column 2 gives a
        // satellite and subtitle column 1 gives moon.
        detail.data().setIntent(new Intent()
                .putExtra("db_name", words.database.getName())
                .putExtra("title", 2)
                .putExtra("subtitle", 1)
                .putExtra("id", 2L)
                .putExtra("search", "sat"));
        // One detail row for each of moon's two fields.
        assertEquals(2, detail.data().getAdapter().getCount());
        assertEquals("a satellite", detail.data().getTitle());
        assertEquals("moon", detail.data().getSubtitle());

        assertFalse(detail.data().isBookmarked());
        detail.data().switchBookmark();
        assertTrue(detail.data().isBookmarked());
        detail.data().setBookmarked(false);
        assertFalse(detail.data().isBookmarked());

        detail.data().copy();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("word: moon\nmeaning: a satellite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
