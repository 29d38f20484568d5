/*
 * Builds a searchable list screen over a CSV table: a search field with a voice/clear button, a
 * thin progress strip, and a results list fed by a ColumnDatabase. onCreate lays out the widgets
 * and starts importing from a file or raw resource. DictionaryListener receives progress, the
 * loaded database or an error, and from then on turns every text change into a query whose cursor
 * replaces the adapter's. An empty query lists bookmarked rows and a non-empty one searches the
 * configured columns. Tapping a row either hands it to a ResultsLoader or starts the configured
 * detail activity with the row id and column settings as extras. TalbeniaData holds settings from
 * XML or setters, TalbeniaView owns the widgets, and both are created in initialize before
 * onCreate uses them.
 */
package com.talbenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.data.csv.ColumnDatabase;
import com.talbenia.data.csv.ResultsLoader;
import com.talbenia.data.csv.SearchResultAdapter;
import com.talbenia.lib.R;
import com.talbenia.sdk.GoogleSpeech;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The subclass hooks used are initialize, which builds state, onCreate, which builds the layout
 * and starts loading, onResume and onBackPressed; data, views and listener are only set once
 * initialize has run.
 */
public class Dictionary extends ViewDesignAd {

    private TalbeniaData data;
    private TalbeniaView views;
    private DictionaryListener listener;

    public Dictionary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Dictionary(Context context, int theme) {
        super(context, theme);
    }

    public Dictionary(Context context) {
        super(context);
    }

    public TalbeniaData data() {
        return data;
    }

    /**
     * Order matters: views must exist before TalbeniaData, because its constructor may call
     * setXml, whose setHint writes to views.search. The listener is created first but only reads
     * data when its callbacks fire.
     */
    @Override
    protected void initialize(AttributeSet attrs, int theme) {
        super.initialize(attrs, theme);
        views = new TalbeniaView(this);
        listener = new DictionaryListener(this);
        data = new TalbeniaData(this, attrs, theme);
    }

    /**
     * Back first clears a non-empty query. Otherwise, when the list is scrolled down (separator
     * visible), it scrolls back to the top. Only with an empty query and a list already at the top
     * is the press passed to the superclass. Both handled cases also scroll to position 0 and
     * report the press as consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (!Helper.empty(views.search.getText().toString())) {
            views.search.setText("");
        } else if (views.separator.getVisibility() != View.VISIBLE) {
            return super.onBackPressed();
        }
        views.listView.smoothScrollToPosition(0);
        return true;
    }

    /**
     * Stacks the search area above the list area, styles each widget, and only then starts the CSV
     * import, so the listener's callbacks find every view already attached.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout ll = new LinearLayout(getContext());
        getFrame().addView(ll);
        ll.addView(views.searchWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(views.listWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);

        int spacing = Helper.dpToPx(getContext(), 10);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(spacing, spacing, spacing, spacing);
        views.searchWrapper.addView(views.searchBox, layoutParams);

        // The progress bar is a 2dp strip along the top of the search area; it starts at
        // wrap_content width and onProgress resizes it to a share of this view's width.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Helper.dpToPx(getContext(), 2));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        views.searchWrapper.addView(views.progress, layoutParams);
        views.searchWrapper.setClipToPadding(false);

        // The voice button needs an id before the search field's LEFT_OF and START_OF rules below
        // can reference it.
        Helper.assignId(views.voice);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        views.searchBox.addView(views.voice, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field takes the space beside the button; LEFT_OF and START_OF together cover both
        // left-to-right and right-to-left layouts.
        layoutParams.addRule(RelativeLayout.LEFT_OF, views.voice.getId());
        layoutParams.addRule(RelativeLayout.START_OF, views.voice.getId());
        views.searchBox.addView(views.search, layoutParams);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Helper.dpToPx(getContext(), 2));
        background.setColor(Theme.getColorTheme(getContext()));
        views.searchBox.setBackground(background);
        views.searchBox.setElevation(Helper.dpToPx(getContext(), 2));
        views.searchBox.setGravity(Gravity.CENTER_VERTICAL);

        views.voice.setPadding(spacing, spacing, spacing, spacing);
        views.voice.setBackgroundResource(Theme.getAttribute(getContext(),
                android.R.attr.selectableItemBackground).resourceId);
        views.voice.setImageResource(R.drawable.dictionary_voice);
        views.voice.setColorFilter(Theme.getColorText(getContext()));
        views.voice.setOnClickListener(listener);

        views.search.setLines(1);
        views.search.setBackground(null);
        views.search.setPadding(spacing, spacing, spacing, spacing);
        // Every edit runs a new query through the listener's onTextChanged.
        views.search.addTextChangedListener(listener);
        views.search.setMaxLines(1);
        views.search.setInputType(InputType.TYPE_CLASS_TEXT);

        views.progress.setVisibility(View.GONE);
        views.progress.setBackgroundColor(Theme.getColorAccent(getContext()));

        views.listWrapper.addView(views.listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        views.listWrapper.addView(views.errorMessage, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Helper.dpToPx(getContext(), 1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        views.listWrapper.addView(views.separator, layoutParams);
        views.listWrapper.setGravity(Gravity.CENTER);

        views.listView.setAdapter(data.adapter);
        views.listView.setOnItemClickListener(listener);
        views.listView.setOnScrollListener(listener);

        views.errorMessage.setPadding(spacing, spacing, spacing, spacing);
        views.errorMessage.setGravity(Gravity.CENTER);
        views.errorMessage.setVisibility(View.GONE);
        // The separator stays hidden until onScroll sees the list leave its top, and onBackPressed
        // reads its visibility as the is-scrolled flag.
        views.separator.setVisibility(View.GONE);
        views.separator.setBackground(Theme.getDrawable(getContext(),
                android.R.attr.listDivider));

        // A CSV file takes precedence over a raw resource. With neither set, no import starts, the
        // database stays null and no query ever runs.
        if (data.csvFile != null) {
            ColumnDatabase.importFromFile(getContext(), data.csvFile,
                    data.separator, listener);
        } else if (data.csvResource != 0) {
            ColumnDatabase.importFromRawResource(getContext(), data.csvResource,
                    data.separator, listener);
        }
    }

    /**
     * Re-runs the current query so results such as the bookmarked list reflect changes made while
     * the screen was paused; before the import finishes this only updates the voice icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listener.refresh();
    }

    public TalbeniaView view() {
        return views;
    }

    /**
     * Screen settings, filled either from XML attributes or through the public setters, which only
     * store values. File, resource and separator must therefore be set before onCreate starts the
     * import, while the column settings are read again on every query and row click.
     */
    public static class TalbeniaData extends com.talbenia.data.TalbeniaData {
        private Dictionary dictionary;
        private Context context;
        private ColumnDatabase database;
        private final CursorAdapter adapter;
        private File csvFile;
        private int csvResource;
        private char separator;
        private Class<?> detailClass;
        private int titleColumn, subtitleColumn;
        private int[] searchColumns;
        private String langBookmark;

        /**
         * Attributes are applied only when Theme.available reports something to read; otherwise
         * each field keeps its Java default (null, 0 or the zero char) until a setter is called.
         */
        private TalbeniaData(Dictionary dictionary,
                             AttributeSet attrs, int theme) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();
            this.adapter = new SearchResultAdapter(context, null);
            if (Theme.available(attrs, theme)) {
                setXml(attrs, theme);
            }
        }

        public CursorAdapter getAdapter() {
            return adapter;
        }

        public void setCsvFile(File csvFile) {
            this.csvFile = csvFile;
        }

        public void setCsvResource(int resource) {
            csvResource = resource;
        }

        public void setDetailClass(Class<?> clazz) {
            detailClass = clazz;
        }

        public void setHint(String hint) {
            dictionary.views.search.setHint(hint);
        }

        public void setLangBookmark(String lang) {
            langBookmark = lang;
        }

        public void setSearchColumns(int[] indices) {
            searchColumns = indices;
        }

        public void setSeparator(char separator) {
            this.separator = separator;
        }

        public void setSubtitleColumn(int column) {
            subtitleColumn = column;
        }

        public void setTitleColumn(int column) {
            titleColumn = column;
        }

        public void setXml(AttributeSet attrs, int theme) {
            Theme t = new Theme(context, attrs, theme,
                    R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
            setHint(t.getString(R.styleable.Dictionary_hint,
                    context.getString(R.string.dictionary_hint)));
            // Columns default to 1 and 2 here and are passed unchanged to the database queries and
            // the detail intent.
            setTitleColumn(t.getInt(R.styleable.Dictionary_titleColumn, 1));
            setSubtitleColumn(t.getInt(R.styleable.Dictionary_subtitleColumn, 2));
            String columns = t.getString(R.styleable.Dictionary_searchColumns);
            if (columns != null) {
                // The list is split on a literal '|', which must be quoted because split takes a
                // regular expression, where a bare '|' means alternation.
                String[] arr = columns.split(Pattern.quote("|"));
                int[] nums = new int[arr.length];
                for (int i = 0; i < arr.length; ++i) {
                    try {
                        // Entries are trimmed, and one that is not a number leaves its slot at 0,
                        // so "1| x |3" becomes {1, 0, 3}.
                        nums[i] = Integer.parseInt(arr[i].trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                setSearchColumns(nums);
            }
            // Only the first character is kept, so ";;" gives ';'. A value that trims to nothing
            // leaves the current separator unchanged.
            String separator = t.getString(R.styleable.Dictionary_separator, ",");
            separator = separator.trim();
            if (separator.length() > 0) {
                setSeparator(separator.charAt(0));
            }
            // 0 means no raw resource, which onCreate treats as nothing to import from a resource.
            setCsvResource(t.getResourceId(R.styleable.Dictionary_csv, 0));
            // If the class cannot be loaded, the error is only printed and detailClass keeps its
            // previous value; while that value is null, row clicks use ResultsLoader.
            if (t.hasValue(R.styleable.Dictionary_detailClass)) {
                try {
                    String className = t
                            .getString(R.styleable.Dictionary_detailClass);
                    if (!Helper.empty(className)) {
                        // a leading '.' is relative to the app package
                        if (className.startsWith(".")) {
                            className = context.getPackageName() + className;
                        }
                        setDetailClass(Class.forName(className));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            setLangBookmark(t.getString(R.styleable.Dictionary_langBookmark,
                    context.getString(R.string.dictionary_bookmark)));
            t.recycle();
        }
    }

    /**
     * One listener for all widget and import callbacks; it shares state with the screen only
     * through the owning Dictionary's data and views.
     */
    private static class DictionaryListener implements TextWatcher,
            View.OnClickListener, AbsListView.OnScrollListener,
            AdapterView.OnItemClickListener,
            ColumnDatabase.ImportListener, GoogleSpeech.Callback {
        private Dictionary dictionary;
        private Context context;

        private DictionaryListener(Dictionary dictionary) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();
        }

        /**
         * Replays the current text through onTextChanged so the icon and results match the field
         * without an actual edit.
         */
        private void refresh() {
            onTextChanged(dictionary.views.search.getText().toString(), 0, 0, 0);
        }

        /**
         * The strip is made visible on each call, but its width is set only once this view has
         * been measured, since a zero width would make every step zero.
         */
        public void onProgress(int percentage) {
            dictionary.views.progress.setVisibility(View.VISIBLE);
            if (dictionary.getWidth() == 0) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) dictionary
                            .views.progress.getLayoutParams();
            // Multiplying before dividing keeps integer precision: 40 percent of a 1080px view
            // gives 40 * 1080 / 100 = 432px.
            layoutParams.width = percentage * dictionary
                    .getWidth() / 100;
            dictionary.views.progress.setLayoutParams(layoutParams);
        }

        /**
         * The database becomes available here; refresh then runs the first real query, which lists
         * bookmarked rows while the field is empty.
         */
        public void onLoaded(ColumnDatabase database) {
            dictionary.data.database = database;
            refresh();
            dictionary.views.progress.setVisibility(View.GONE);
            dictionary.ads().showInterstitialEvery();
        }

        public void afterTextChanged(Editable s) {
        }

        /**
         * Replaces the list with the error text and hides the progress strip so it does not stay
         * at a partial width.
         */
        @SuppressLint("SetTextI18n")
        public void onError(Exception exception) {
            exception.printStackTrace();
            dictionary.views.listView.setVisibility(View.GONE);
            dictionary.views.progress.setVisibility(View.GONE);
            dictionary.views.errorMessage.setVisibility(View.VISIBLE);
            dictionary.views.errorMessage
                    .setText("ERROR\n" + exception.getMessage());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * One button with two roles, matching the icon set in onTextChanged: with an empty field
         * it starts voice input, whose text arrives in onSuccess; otherwise it clears the field.
         */
        public void onClick(View v) {
            EditText search = dictionary.views.search;
            if (search.getText().length() == 0) {
                GoogleSpeech.input(v.getContext(), this);
            } else {
                search.setText("");
            }
        }

        /**
         * id is the clicked row's adapter id and identifies the row for either path; the current
         * query is passed along too.
         */
        public void onItemClick(AdapterView<?> parent, View view,
                                int pos, long id) {
            TalbeniaData data = dictionary.data;
            String search = dictionary.views.search.getText().toString();
            // Without a detail class the row goes to ResultsLoader, and its list is given the same
            // divider as the results list.
            if (data.detailClass == null) {
                new ResultsLoader(context, data.database,
                        id, data.titleColumn, search, dictionary.data.langBookmark) {
                    @Override
                    public void onComplete() {
                        DictionaryListener.this.dictionary.ads().showInterstitialEvery();
                    }
                }.load().getListView().setDivider(dictionary.views.listView.getDivider());
            } else {
                Intent intent = new Intent(context, data.detailClass);
                // The detail screen reopens the database by name and reads these exact keys in
                // DictionaryDetail.TalbeniaData.setIntent.
                intent.putExtra("db_name", data.database.getName());
                intent.putExtra("title", data.titleColumn);
                intent.putExtra("subtitle", data.subtitleColumn);
                intent.putExtra("id", id);
                intent.putExtra("search", search);
                context.startActivity(intent);
            }
        }

        /**
         * Example: first visible position 0 with its top child at -20px counts as scrolled, so the
         * separator shows. An empty list, with no child, counts as at the top.
         */
        public void onScroll(AbsListView view, int first, int visible, int total) {
            // the separator shows only once the list is scrolled away from the top
            boolean isAtTop = first == 0;
            View v = view.getChildAt(0);
            isAtTop = isAtTop && (v == null || v.getTop() == 0);
            dictionary.views.separator
                    .setVisibility(isAtTop ? View.GONE : View.VISIBLE);
        }

        public void onScrollStateChanged(AbsListView view, int state) {
        }

        /**
         * Setting the text fires the TextWatcher, which runs the search; the caret then moves to
         * the end of the recognised text. A null result still reaches setText.
         */
        public void onSuccess(String text) {
            dictionary.views.search.setText(text);
            if (text != null) {
                dictionary.views.search.setSelection(text.length());
            }
        }

        /**
         * Called for each edit and by refresh; only the text is used, and the range arguments are
         * ignored.
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String search = s == null ? null : s.toString();
            dictionary.views.voice.setImageResource(
                    Helper.empty(search) ? R.drawable.dictionary_voice
                    : R.drawable.dictionary_close);
            TalbeniaData data = dictionary.data;
            // Before the import completes there is nothing to query, so only the icon changes.
            if (data.database == null) {
                return;
            }
            // An empty or null query lists bookmarked rows; otherwise the text is searched in
            // searchColumns. Both calls are given the title and subtitle columns.
            Cursor results = Helper.empty(search) ?
                    data.database.queryBookmarked(
                            data.titleColumn, data.subtitleColumn) :
                    data.database.search(search, data.searchColumns,
                            data.titleColumn, data.subtitleColumn);
            SearchResultAdapter adapter = (SearchResultAdapter) dictionary
                    .data.adapter;
            // The filter is set before the cursor swap so the new rows are bound with the current
            // query; changeCursor also closes the previous cursor.
            adapter.setFilter(search);
            adapter.changeCursor(results);
        }
    }

    /**
     * Owns every widget of the screen. All are created once in the constructor and only arranged
     * and styled in Dictionary.onCreate, so the getters return detached views until then.
     */
    public static class TalbeniaView extends com.talbenia.view.TalbeniaView {
        private Context context;
        private RelativeLayout searchWrapper, searchBox, listWrapper;
        private EditText search;
        private ImageButton voice;
        private View progress;
        private ListView listView;
        private TextView errorMessage;
        private View separator;

        private TalbeniaView(Dictionary dictionary) {
            this.context = dictionary.getContext();
            this.searchWrapper = new RelativeLayout(context);
            this.searchBox = new RelativeLayout(context);
            this.search = new EditText(context);
            this.voice = new ImageButton(context);
            this.progress = new View(context);
            this.listWrapper = new RelativeLayout(context);
            this.listView = new ListView(context);
            this.errorMessage = new TextView(context);
            this.separator = new View(context);
        }

        public TextView getErrorMessage() {
            return errorMessage;
        }

        public ListView getListView() {
            return listView;
        }

        public RelativeLayout getListWrapper() {
            return listWrapper;
        }

        public View getProgress() {
            return progress;
        }

        public EditText getSearch() {
            return search;
        }

        public RelativeLayout getSearchBox() {
            return searchBox;
        }

        public RelativeLayout getSearchWrapper() {
            return searchWrapper;
        }

        public View getSeparator() {
            return separator;
        }

        public ImageButton getVoice() {
            return voice;
        }
    }
}
