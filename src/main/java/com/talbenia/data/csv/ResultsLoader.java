package com.talbenia.data.csv;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;

/**
 * The built-in results view of one row: a dialog titled with the row's title column, listing the
 * row's fields with the search text highlighted, and a button that toggles the row's bookmark.
 */
public class ResultsLoader {
    private final Context context;
    private final ColumnDatabase database;
    private final long id;
    private final int titleColumn;
    private final String search;
    private final String langBookmark;

    public ResultsLoader(Context context, ColumnDatabase database, long id, int titleColumn, String search, String langBookmark) {
        this.context = context;
        this.database = database;
        this.id = id;
        this.titleColumn = titleColumn;
        this.search = search;
        this.langBookmark = langBookmark;
    }

    /**
     * Runs when the dialog closes.
     */
    public void onComplete() {
    }

    public AlertDialog load() {
        // One cursor serves both the title search and the list adapter, so it is not closed here.
        Cursor cursor = database.getRowDetails(id);
        // Stays null when the row has no non-blank field in titleColumn; the dialog is then built
        // with a null title.
        String title = null;
        // the details cursor holds one record per non-blank field, keyed by its column number
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getInt(0) == titleColumn) {
                // Column 2 holds the value. If several records matched, the last would win.
                title = cursor.getString(2);
            }
        }
        // Dismissal by any path, button or not, runs onComplete().
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(new SearchResultAdapter(context, cursor, search), null)
                .setPositiveButton(langBookmark, (dialog, which) -> database.toggleBookmark(id))
                .setOnDismissListener(dialog -> onComplete())
                .show();
    }

    /**
     * Puts a getRowDetails cursor on the clipboard as "column: value" lines.
     */
    public static void copy(Context context, Cursor cursor) {
        StringBuilder text = new StringBuilder();
        // Leaves the cursor after its last record. A caller reusing it must move it back.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            text.append(cursor.getString(1)).append(": ").append(cursor.getString(2)).append('\n');
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // trim() drops the final newline. An empty cursor puts an empty string on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text.toString().trim()));
    }
}
