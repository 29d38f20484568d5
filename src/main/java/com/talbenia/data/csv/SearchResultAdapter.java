/*
 * Binds rows of a search cursor, whose field 1 is a title and field 2 a body, as returned by
 * ColumnDatabase.search, into two-line views built in code. newView creates the layout and stores
 * a ViewHolder in its tag, and bindView reuses that holder to set the texts. The body is
 * highlighted for the current filter through Theme.colorTextSearch, and its links are made
 * clickable. setFilter turns the SQL wildcard characters '%' and '_' into spaces, so the highlight
 * works on the user's plain words.
 */
package com.talbenia.data.csv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

public class SearchResultAdapter extends CursorAdapter {
    private String filter;

    public SearchResultAdapter(Context context, Cursor cursor, String filter) {
        super(context, cursor, 0);

        // Going through setFilter rather than the field means the constructor's filter is cleaned
        // the same way as later ones.
        setFilter(filter);
    }

    public SearchResultAdapter(Context context, Cursor cursor) {
        // The filter stays null until setFilter is called.
        super(context, cursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is always the holder set in newView, since every view this adapter binds was
        // created there.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.setTitle(cursor.getString(1));

        viewHolder.setBody(cursor.getString(2), filter);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        LinearLayout linearLayout = new LinearLayout(context);

        TextView title = new TextView(context);

        linearLayout.addView(title);

        TextView body = new TextView(context);

        linearLayout.addView(body);

        // The 8 dp vertical and 16 dp horizontal padding are converted to pixels for the device's
        // density.
        int paddingVertical = Helper.dpToPx(context, 8);
        int paddingHorizontal = Helper.dpToPx(context, 16);

        linearLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        title.setTextSize(16);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);

        title.setTextIsSelectable(true);

        body.setTextSize(14);

        body.setTextIsSelectable(true);

        linearLayout.setTag(new ViewHolder(title, body));

        return linearLayout;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, including one with an empty body, can be selected.
        return true;
    }

    public void setFilter(String filter) {
        if (filter != null) {
            // e.g. "%big_cat%" becomes "big cat"; a null filter stays null.
            filter = filter.replace('%', ' ').replace('_', ' ').trim();
        }

        this.filter = filter;
    }

    private static class ViewHolder {
        private TextView titleView, bodyView;

        ViewHolder(TextView titleView, TextView bodyView) {
            this.titleView = titleView;
            this.bodyView = bodyView;
        }

        void setTitle(String text) {
            this.titleView.setText(text);
        }

        void setBody(String text, String filter) {
            this.bodyView.setText(Theme.colorTextSearch(this.bodyView.getContext(), text, filter));

            // Links are made on each bound text, after it has replaced the previous one.
            Linkify.addLinks(this.bodyView, Linkify.ALL);
        }
    }
}
