/*
 * Shows the details of one CSV row as a list, usually opened by an Intent like the one Dictionary
 * builds. TalbeniaData opens a ColumnDatabase by name, file or raw resource, then setId loads the
 * row's details into the adapter. Title and subtitle are read back from that cursor by position.
 * Bookmark and copy actions take effect only when both a database and a row cursor exist.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.data.csv.ColumnDatabase;
import com.talbenia.data.csv.ResultsLoader;
import com.talbenia.data.csv.SearchResultAdapter;
import com.talbenia.lib.R;
import com.talbenia.sdk.Theme;

import java.io.File;

public class DictionaryDetail extends ViewDesignAd {

    private TalbeniaData data;
    private TalbeniaView views;

    public DictionaryDetail(Context context) {
        super(context);
    }

    public DictionaryDetail(Context context, int theme) {
        super(context, theme);
    }

    public DictionaryDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalbeniaData data() {
        return data;
    }

    /**
     * Views are created before data, as in Dictionary; onCreate then attaches the list and sets
     * its adapter.
     */
    @Override
    protected void initialize(AttributeSet attrs, int theme) {
        super.initialize(attrs, theme);
        this.views = new TalbeniaView(this);
        this.data = new TalbeniaData(this, attrs, theme);
    }

    @Override
    public boolean onBackPressed() {
        // An interstitial is requested on every back press before leaving is handed to the
        // superclass.
        ads().showInterstitialEvery();
        return super.onBackPressed();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        getFrame().addView(views.listView);
        views.listView.setAdapter(data.adapter);
    }

    public TalbeniaView view() {
        return views;
    }

    public static class TalbeniaData extends com.talbenia.data.TalbeniaData {
        private DictionaryDetail detail;
        private Context context;
        private ColumnDatabase database;
        private final CursorAdapter adapter;
        private Cursor cursor;
        private long id;
        private int titleColumn = 1, subtitleColumn = 2;

        private TalbeniaData(DictionaryDetail detail,
                             AttributeSet attrs, int theme) {
            this.detail = detail;
            this.context = detail.getContext();
            // The cursor is still null here; setId supplies it later through changeCursor.
            this.adapter = new SearchResultAdapter(context, cursor);
            if (Theme.available(attrs, theme)) {
                setXml(attrs, theme);
            }
        }

        private void setDatabase(ColumnDatabase database) {
            this.database = database;
        }

        /**
         * Needs a loaded row; ResultsLoader.copy receives the whole detail cursor.
         */
        public void copy() {
            if (database != null && cursor != null) {
                ResultsLoader.copy(detail.getContext(), cursor);
            }
        }

        public CursorAdapter getAdapter() {
            return adapter;
        }

        /**
         * The cursor is read as one row per CSV column: column n sits at position n - 1 with its
         * value at index 2, so the default subtitleColumn 2 reads position 1.
         */
        public String getSubtitle() {
            if (cursor == null) {
                return null;
            }
            cursor.moveToPosition(subtitleColumn - 1);
            return cursor.getString(2);
        }

        /**
         * Same layout as getSubtitle: the default titleColumn 1 reads position 0, index 2.
         */
        public String getTitle() {
            if (cursor == null) {
                return null;
            }
            cursor.moveToPosition(titleColumn - 1);
            return cursor.getString(2);
        }

        /**
         * Bookmark state is keyed by the stored id; the cursor check confirms that setId actually
         * loaded a row.
         */
        public boolean isBookmarked() {
            return database != null && cursor != null &&
                    database.isBookmarked(id);
        }

        public void setBookmarked(boolean state) {
            if (database != null && cursor != null) {
                database.setBookmark(id, state);
            }
        }

        public void setCsvFile(File file) {
            setDatabase(ColumnDatabase.fromFile(context, file));
        }

        public void setCsvResource(int resource) {
            setDatabase(ColumnDatabase.fromRawResource(context, resource));
        }

        /**
         * The id is kept even without a database, but no row is loaded then, so the database must
         * be set first. changeCursor closes any previous detail cursor.
         */
        public void setId(long id) {
            this.id = id;
            if (database == null) {
                return;
            }
            cursor = database.getRowDetails(id);
            adapter.changeCursor(cursor);
        }

        /**
         * Reads the extras Dictionary writes, database first because setId queries it. Missing
         * title or subtitle extras keep the current columns, and a missing id becomes 0.
         */
        public void setIntent(Intent intent) {
            setDatabase(ColumnDatabase.open(context,
                    intent.getStringExtra("db_name")));
            setTitleColumn(intent.getIntExtra("title", titleColumn));
            setSubtitleColumn(intent.getIntExtra("subtitle", subtitleColumn));
            setId(intent.getLongExtra("id", 0L));
            setSearch(intent.getStringExtra("search"));
        }

        public void setSearch(String search) {
            ((SearchResultAdapter) adapter).setFilter(search);
        }

        public void setSubtitleColumn(int column) {
            subtitleColumn = column;
        }

        public void setTitleColumn(int column) {
            titleColumn = column;
        }

        /**
         * Unlike Dictionary, only the columns and the csv resource are read; the resource opens
         * the database at once, ready for a later setId.
         */
        public void setXml(AttributeSet attrs, int theme) {
            Theme t = new Theme(context, attrs, theme,
                    R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
            setTitleColumn(t.getInt(R.styleable.Dictionary_titleColumn, 1));
            setSubtitleColumn(t.getInt(R.styleable.Dictionary_subtitleColumn, 2));
            if (t.hasValue(R.styleable.Dictionary_csv)) {
                setCsvResource(t.getResourceId(R.styleable.Dictionary_csv, 0));
            }
            t.recycle();
        }

        public void switchBookmark() {
            if (database != null && cursor != null) {
                database.toggleBookmark(id);
            }
        }
    }

    public static class TalbeniaView extends com.talbenia.view.TalbeniaView {
        private Context context;
        private ListView listView;

        private TalbeniaView(DictionaryDetail dictionary) {
            this.context = dictionary.getContext();
            this.listView = new ListView(context);
        }
    }
}
