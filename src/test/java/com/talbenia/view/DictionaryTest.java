/*
 * Checks the Dictionary view end to end on Robolectric: a query typed into its search box lists
 * matching rows of a CSV imported into a database, an empty query lists bookmarked rows, and a row
 * tap either opens a dialog or starts a detail activity. Setup builds the view from a raw CSV
 * resource with searchColumns set to 1|2 and lets pending work run; each test then works the
 * shared search box and list. Other tests cover resume, voice input, back presses and files whose
 * import failed or was cut off.
 */
package com.talbenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbenia.Support;
import com.talbenia.data.csv.ColumnDatabase;
import com.talbenia.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    private Dictionary dictionary;
    private EditText search;
    private ListView list;

    @Before
    public void showDictionary() {
        controller = Support.controllerBehindCheck();
        activity = controller.get();
        dictionary = new Dictionary(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.csv, "@raw/example_words")
                .addAttribute(R.attr.searchColumns, "1|2")
                .build());
        activity.setContentView(dictionary);
        // Runs pending work so the example_words import has finished before any test reads the
        // list.
        Support.idle();
        search = dictionary.view().getSearch();
        list = dictionary.view().getListView();
    }

    @Test
    public void typedQueryListsMatchesAndEmptyQueryListsBookmarks() {
        search.setText("fruit");
        // The list updates as soon as the text changes, with no idle in between.
        assertEquals(1, list.getAdapter().getCount());
        LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("apple", ((TextView) row.getChildAt(0)).getText().toString());
        Spanned body = (Spanned) ((TextView) row.getChildAt(1)).getText();
        BackgroundColorSpan[] marks = body.getSpans(0, body.length(), BackgroundColorSpan.class);
        // The highlight covers exactly the typed query.
        assertEquals("fruit", body.subSequence(body.getSpanStart(marks[0]), body.getSpanEnd(marks[0])).toString());
        // the third column is not among searchColumns
        search.setText("rises");
        assertEquals(0, list.getAdapter().getCount());

        search.setText("river");
        // With no detail class set, a tap opens a dialog titled with the row, and its positive
        // button bookmarks the row.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("river", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.idle();

        // The empty query now lists the one row bookmarked through the dialog.
        search.setText("");
        assertEquals(1, list.getAdapter().getCount());
        // The list and data().getAdapter() show the same rows.
        assertEquals(list.getAdapter().getItemId(0), dictionary.data().getAdapter().getItemId(0));
    }

    @Test
    public void resumeRerunsTheQuery() {
        // No bookmarks yet, so the empty query lists nothing.
        search.setText("");
        assertEquals(0, list.getAdapter().getCount());
        // the same raw resource opens the database that the import made
        ColumnDatabase.fromRawResource(activity, R.raw.example_words).toggleBookmark(2);
        // Pause then resume runs the empty query again and picks up the bookmark made outside the
        // view.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void voiceButtonFillsQueryFromSpeechAndClearsIt() {
        View voice = dictionary.view().getVoice();
        voice.performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("stone", "stones")));
        // The shadow hands the results over as a recognizer would; the first one fills the query.
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("stone", search.getText().toString());
        assertEquals(1, list.getAdapter().getCount());

        // With text in the box, the same button clears it.
        voice.performClick();
        assertEquals("", search.getText().toString());
    }

    @Test
    public void rowTapWithDetailClassStartsItWithTheRow() {
        // With a detail class set, a tap starts that activity instead of a dialog.
        dictionary.data().setDetailClass(Activity.class);
        search.setText("sun");
        long id = list.getAdapter().getItemId(0);
        list.performItemClick(null, 0, id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, intent.getLongExtra("id", 0));
        assertEquals("sun", intent.getStringExtra("search"));
        // db_name is the imported database's name, which begins with the resource's name.
        assertTrue(intent.getStringExtra("db_name").startsWith("example_words."));
    }

    @Test
    public void backPressClearsTheQueryFirst() {
        search.setText("sun");
        // The first press is consumed and clears the query; with the box already empty the second
        // is not consumed.
        assertTrue(dictionary.onBackPressed());
        assertEquals("", search.getText().toString());
        assertFalse(dictionary.onBackPressed());
    }

    @Test
    public void emptyDatabaseOfAKilledImportIsImportedAgain() throws Exception {
        File herbs = Support.writeCsv(activity, "herbs.csv", "name,use\nbasil,\"sweet leaves, used in pesto\"\n");
        // An empty file at the name the import would use, herbs.csv.45.db, as a killed import
        // would leave.
        assertTrue(activity.getDatabasePath("herbs.csv." + herbs.length() + ".db").createNewFile());
        Dictionary herbsDictionary = new Dictionary(activity, Robolectric.buildAttributeSet().build());
        herbsDictionary.data().setCsvFile(herbs);
        activity.setContentView(herbsDictionary);
        Support.idle();
        // pesto lies inside a quoted field with a comma, so a match shows the row was imported
        // again in full.
        herbsDictionary.view().getSearch().setText("pesto");
        assertEquals(View.GONE, herbsDictionary.view().getErrorMessage().getVisibility());
        assertEquals(View.VISIBLE, herbsDictionary.view().getListView().getVisibility());
        assertEquals(1, herbsDictionary.view().getListView().getAdapter().getCount());
    }

    @Test
    public void unreadableCsvShowsTheError() {
        // Built without attributes; the CSV file is set through data() before the view is
        // attached.
        Dictionary broken = new Dictionary(activity);
        broken.data().setCsvFile(new File(activity.getCacheDir(), "missing.csv"));
        activity.setContentView(broken);
        Support.idle();
        assertEquals(View.VISIBLE, broken.view().getErrorMessage().getVisibility());
        assertEquals(View.GONE, broken.view().getListView().getVisibility());
        // The error text begins with ERROR and a newline.
        assertTrue(broken.view().getErrorMessage().getText().toString().startsWith("ERROR\n"));
    }
}
