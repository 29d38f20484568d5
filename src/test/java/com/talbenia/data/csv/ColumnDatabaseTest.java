/*
 * Checks, under Robolectric, how a CSV file becomes a column database and how that database is
 * searched, bookmarked and shown. Before each test the semicolon-separated WORDS text is written
 * to a file and imported, and every test then reads that database through the shared context and
 * database fields. Two tests push a large import onto a real single-thread executor to see what a
 * newer import, or a second import of the same file, does to one still running. The last test
 * drives the parser and reader directly, with no database.
 */
package com.talbenia.data.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbenia.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColumnDatabaseTest {

    /**
     * Three data rows under a three-column header: a quoted field holding the separator, a quoted
     * field broken over two lines, and an empty last field; all ASCII, 82 characters in all.
     */
    private static final String WORDS = "word;meaning;note\n"
            + "\"sun\";\"star; hot\";day\n"
            + "moon;\"first line\n"
            + "second line\"\n"
            + "rain;water;\n";

    /**
     * Set by importWords before each test and shared by all of them; database holds the imported
     * WORDS.
     */
    private Context context;
    private ColumnDatabase database;

    @Before
    public void importWords() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Support.Import result = Support.importCsv(context, Support.writeCsv(context, "words.csv", WORDS), ';');
        assertNull(result.error);
        database = result.database;
        // The last progress value must be 100, so the import has to have reported its end by now.
        assertEquals(Integer.valueOf(100), result.progress.get(result.progress.size() - 1));
    }

    @Test
    public void importStoresHeaderAndRows() throws Exception {
        // The name joins file name, file length and .db, here words.csv.82.db.
        assertEquals("words.csv." + WORDS.length() + ".db", database.getName());
        assertEquals(3, database.getColumnCount());
        assertEquals("meaning", database.getColumnNames().get(1));

        // getRowDetails gives one cursor row per non-blank field of that row id (rain gives two
        // below), so position 1 is sun's meaning and cursor column 2 holds its text.
        Cursor sun = database.getRowDetails(1);
        sun.moveToPosition(1);
        assertEquals("star; hot", sun.getString(2));
        // a quoted field over two lines lands as two fields
        Cursor moon = database.getRowDetails(2);
        // moon's fields are moon, first line and second line, which fill the three columns, so
        // position 2 is the note.
        moon.moveToPosition(2);
        assertEquals("second line", moon.getString(2));

        // the same file again reuses the database, without a new import
        Support.Import again = new Support.Import();
        ColumnDatabase.importFromFile(context, Support.writeCsv(context, "words.csv", WORDS), ';', again);
        assertEquals(database.getName(), again.database.getName());
        assertTrue(database.isBookmarked(1) == again.database.isBookmarked(1));
        // Only one progress value arrives, instead of the run up to 100 seen in importWords.
        assertEquals(1, again.progress.size());
        // fromFile opens the database already made for that file, with no import.
        assertNotNull(ColumnDatabase.fromFile(context, new File(context.getCacheDir(), "words.csv")));
    }

    @Test
    public void badRowsAndMissingFilesReportErrors() throws Exception {
        // The second row has three fields under a two-column header, which the import must reject.
        File bad = Support.writeCsv(context, "bad.csv", "a,b\n1,2,3\n");
        Support.Import result = Support.importCsv(context, bad, ',');
        assertNotNull(result.error);
        assertNull(result.database);
        // No database file may stay behind under the name the import would use, here
        // bad.csv.10.db.
        assertFalse(context.getDatabasePath("bad.csv." + bad.length() + ".db").exists());

        Support.Import missing = new Support.Import();
        // A file that does not exist gives an error in the result rather than a thrown exception,
        // and fromFile gives null for it.
        ColumnDatabase.importFromFile(context, new File(context.getCacheDir(), "none.csv"), ',', missing);
        assertNotNull(missing.error);
        assertNull(ColumnDatabase.fromFile(context, new File(context.getCacheDir(), "none.csv")));
    }

    /** Starts the import of a large file on background, and returns once its database exists. */
    private File importInBackground(ExecutorService background) throws Exception {
        // Rows w0,m to w19999,m, so w19999 is the last row and finding it shows the import ran in
        // full.
        StringBuilder rows = new StringBuilder("word,meaning\n");
        for (int i = 0; i < 20000; i++) {
            rows.append('w').append(i).append(",m\n");
        }
        File big = Support.writeCsv(context, "big.csv", rows.toString());
        // Robolectric then runs AsyncTasks on this executor, so the import proceeds on a real
        // thread while the test thread polls.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ColumnDatabase.importFromFile(context, big, ',', new Support.Import());
        // Polls each millisecond; the database file is expected to appear while the import is
        // still writing its rows.
        while (!context.getDatabasePath("big.csv." + big.length() + ".db").exists()) {
            Thread.sleep(1);
        }
        return big;
    }

    @Test
    public void importCancelledByANewerOneIsDoneAgainInFull() throws Exception {
        ExecutorService background = Executors.newSingleThreadExecutor();
        File big = importInBackground(background);
        // A newer import of another file, started while big.csv is still being written.
        ColumnDatabase.importFromFile(context, Support.writeCsv(context, "small.csv", "a,b\n1,2\n"), ',', new Support.Import());
        // shutdown lets queued tasks finish; awaitTermination then waits up to one minute and must
        // succeed.
        background.shutdown();
        assertTrue(background.awaitTermination(1, TimeUnit.MINUTES));

        // Importing big.csv again must give every row, not the part written before the cancel.
        Support.Import again = Support.importCsv(context, big, ',');
        // A null column array searches all columns.
        assertEquals(1, again.database.search("w19999", null, 1, 2).getCount());
    }

    @Test
    public void importOfAFileStillImportingStartsItAgain() throws Exception {
        ExecutorService background = Executors.newSingleThreadExecutor();
        File big = importInBackground(background);
        // as when the Activity is recreated during the first import: no half-written database
        Support.Import again = new Support.Import();
        // Asking again for a file still importing leaves database null at once instead of opening
        // the unfinished one.
        ColumnDatabase.importFromFile(context, big, ',', again);
        assertNull(again.database);
        background.shutdown();
        assertTrue(background.awaitTermination(1, TimeUnit.MINUTES));
        // After the executor drains, Support.idle runs pending main-thread work so the restarted
        // import can hand its database to again.
        Support.idle();
        assertEquals(1, again.database.search("w19999", null, 1, 2).getCount());
    }

    @Test
    public void searchAndBookmarks() {
        // spaces are wildcards; the given columns only
        assertEquals(1, database.search("st hot", new int[]{2}, 1, 2).getCount());
        // day sits in the note column, outside column 2, so nothing matches.
        assertEquals(0, database.search("day", new int[]{2}, 1, 2).getCount());
        // all columns; rows with an empty title or body column are left out
        assertEquals(2, database.search("a", null, 1, 2).getCount());
        assertEquals(1, database.search("second", null, 1, 2).getCount());
        // An empty query gives null, not an empty cursor.
        assertNull(database.search("", null, 1, 2));

        assertEquals(0, database.queryBookmarked(1, 2).getCount());
        database.toggleBookmark(3);
        Cursor bookmarked = database.queryBookmarked(1, 2);
        assertEquals(1, bookmarked.getCount());
        bookmarked.moveToFirst();
        // Row 3 is rain, and cursor column 1 holds its word.
        assertEquals("rain", bookmarked.getString(1));
        // setBookmark sets the state outright rather than flipping it.
        database.setBookmark(3, false);
        assertFalse(database.isBookmarked(3));
    }

    @Test
    public void resultsDialogShowsRowAndTogglesBookmark() {
        // the blank note of "rain" is skipped
        assertEquals(2, database.getRowDetails(3).getCount());

        // Dialog for row sun with hot highlighted and Keep as the positive label; it lists sun's
        // three fields.
        AlertDialog dialog = new ResultsLoader(context, database, 1, 1, "hot", "Keep").load();
        assertEquals("sun", shadowOf(dialog).getTitle().toString());
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        LinearLayout row = (LinearLayout) dialog.getListView().getAdapter().getView(1, null, new FrameLayout(context));
        assertEquals("meaning", ((TextView) row.getChildAt(0)).getText().toString());
        Spanned body = (Spanned) ((TextView) row.getChildAt(1)).getText();
        assertEquals(1, body.getSpans(0, body.length(), BackgroundColorSpan.class).length);
        // hot starts at index 6 of star; hot (s0 t1 a2 r3 ;4 space5 h6), which is where the
        // highlight begins.
        assertEquals(6, body.getSpanStart(body.getSpans(0, body.length(), BackgroundColorSpan.class)[0]));

        assertEquals("Keep", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Clicking Keep bookmarks row 1 and closes the dialog; Support.idle first runs what the
        // click queued.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.idle();
        assertTrue(database.isBookmarked(1));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // links in a body are made clickable, beside the highlight
        MatrixCursor linked = new MatrixCursor(new String[]{"_id", "column", "data"});
        linked.addRow(new Object[]{1, "mail", "write to info@example.com"});
        row = (LinearLayout) new SearchResultAdapter(context, linked, "write").getView(0, null, new FrameLayout(context));
        body = (Spanned) ((TextView) row.getChildAt(1)).getText();
        assertEquals(1, body.getSpans(0, body.length(), URLSpan.class).length);
        assertEquals(1, body.getSpans(0, body.length(), BackgroundColorSpan.class).length);

        // copy puts one column: value line per non-blank field, joined by newlines, on the
        // clipboard.
        ResultsLoader.copy(context, database.getRowDetails(3));
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("word: rain\nmeaning: water", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void parserRules() throws Exception {
        // With these settings spaces before an opening quote are dropped, doubled quotes and
        // backslash-quote each give one quote, and an unquoted field keeps its leading space.
        CsvParser parser = new CsvParser(',', '"', '\\', false, true);
        assertArrayEquals(new String[]{"a \"b\"", "c\"d", "e"}, parser.parseLine("  \"a \"\"b\"\"\",\"c\\\"d\",e"));
        // The line ended outside quotes, so no record is left open.
        assertFalse(parser.isInsideRecord());
        assertArrayEquals(new String[]{"x", " y"}, parser.parseLine("x, y"));

        CsvParser strict = new CsvParser(',', '"', '\\', true, false);
        // In this mode text outside quotes is dropped: out"in" gives in, and the unquoted plain
        // gives an empty field.
        assertArrayEquals(new String[]{"in", ""}, strict.parseLine("out\"in\",plain"));

        // leading lines are skipped once, and an open record runs on to the next line
        CsvReader reader = new CsvReader(new StringReader("skip\n1,\"two\n lines\",3\n4,5\n"), ',', '"', '\\', 1, false);
        assertArrayEquals(new String[]{"1", "two", " lines", "3"}, reader.readRow());
        assertArrayEquals(new String[]{"4", "5"}, reader.readRow());
        // End of input gives null.
        assertNull(reader.readRow());
        reader.close();
    }
}
