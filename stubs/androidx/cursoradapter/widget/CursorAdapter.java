// Stand-in for androidx.cursoradapter's CursorAdapter, which no registry here serves: it hands
// on to the platform's android.widget.CursorAdapter.
package androidx.cursoradapter.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends android.widget.CursorAdapter {

    public CursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }
}
