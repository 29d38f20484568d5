/*
 * Turns delimited text, from a raw resource or a file, into an SQLite database in the app's
 * database directory, and queries it. The database file is named after the source name, a dot, the
 * byte count that available() returns, and ".db", so the import and open paths resolve the same
 * file, and a source whose size changes gets a new one. The import methods either reuse an
 * existing database at once, or start one background ImportTask, held in a static field, that
 * cancels any earlier task. The task writes a table "column" with the header names and a table
 * "data" with text columns column_1..column_N plus bookmark, and reports progress, errors and the
 * result to an ImportListener on the main thread. The open and from methods only open an existing
 * database and return null otherwise. The query methods take 1-based column numbers that match
 * column_N.
 */
package com.talbenia.data.csv;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.talbenia.sdk.Helper;
import com.talbenia.sdk.RawStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class ColumnDatabase {
    /**
     * The database file name this instance was opened with; through the from and import paths it
     * carries the size suffix, e.g. "words.2048.db".
     */
    private final String name;
    private final SQLiteDatabase database;
    /**
     * Filled on the first getColumnNames call and never reloaded afterwards.
     */
    private List<String> columnNames;

    /**
     * Shared across the whole process, so only the most recent import is tracked, and starting a
     * new one cancels the previous one whatever its target.
     */
    private static ImportTask importTask;

    public interface ImportListener {
        void onProgress(int percent);

        void onLoaded(ColumnDatabase db);

        void onError(Exception e);
    }

    private ColumnDatabase(String name, SQLiteDatabase database) {
        this.name = name;
        this.database = database;
    }

    /**
     * The resource's entry name is the base name, and the stream is used only to measure its size.
     */
    public static ColumnDatabase fromRawResource(Context context, int resourceId) {
        InputStream inputStream = new RawStream(context, resourceId);

        return openWithSize(context, context.getResources().getResourceEntryName(resourceId), inputStream);
    }

    /**
     * Returns null both when the file cannot be opened and when no database exists yet for its
     * name and size.
     */
    public static ColumnDatabase fromFile(Context context, File file) {
        InputStream inputStream = null;

        String fileName = file.getName();

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        return openWithSize(context, fileName, inputStream);
    }

    public static ColumnDatabase open(Context context, String fileName) {
        File databaseFile = context.getDatabasePath(fileName);

        try {
            // Checking existence first stops openOrCreateDatabase from creating an empty database.
            // Throwing sends the missing case into the same null return as an open failure.
            if (!databaseFile.exists()) {
                throw new SQLiteException();
            }

            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            return new ColumnDatabase(fileName, database);
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Reads the size and closes the stream at once. If available() fails the size stays 0, e.g.
     * "words" becomes "words.0.db"; otherwise 2048 bytes give "words.2048.db".
     */
    private static ColumnDatabase openWithSize(Context context, String fileName, InputStream inputStream) {
        int fileSize = 0;

        try {
            fileSize = inputStream.available();
            inputStream.close();
        } catch (IOException e) {
            // ignore
        }

        fileName = fileName + '.' + fileSize + ".db";

        return open(context, fileName);
    }

    public static void importFromRawResource(Context context, int resourceId, char separator, ImportListener listener) {
        InputStream inputStream = new RawStream(context, resourceId);

        importStream(context, context.getResources().getResourceEntryName(resourceId), inputStream, separator, listener);
    }

    public static void importFromFile(Context context, File file, char separator, ImportListener listener) {
        InputStream inputStream = null;

        String fileName = file.getName();

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A missing file is reported synchronously, and no task is started.
            listener.onError(e);

            return;
        }

        importStream(context, fileName, inputStream, separator, listener);
    }

    private static void importStream(Context context, String fileName, InputStream inputStream, char separator, ImportListener listener) {
        int fileSize;

        try {
            fileSize = inputStream.available();
        } catch (IOException e) {
            listener.onError(e);

            return;
        }

        // The same naming as openWithSize, so a database imported here is later found by fromFile
        // or fromRawResource for the same source.
        fileName = fileName + '.' + fileSize + ".db";

        File databaseFile = context.getDatabasePath(fileName);

        try {
            // An existing database for this name and size is reused without reading the stream;
            // otherwise, or while a running import still writes it, the catch below starts a
            // background import.
            if (!databaseFile.exists() || importTask != null && importTask.getStatus() != AsyncTask.Status.FINISHED
                    && importTask.target.equals(databaseFile)) {
                throw new SQLiteException();
            }

            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            ColumnDatabase columnDatabase = new ColumnDatabase(fileName, database);

            // A reused database reports 100 and is delivered synchronously on the calling thread,
            // with no background work.
            listener.onProgress(100);

            listener.onLoaded(columnDatabase);

            // Closed only once onLoaded returns: a query there that fails on this database lands
            // in the catch, which hands the stream on to an import.
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        } catch (SQLiteException e) {
            if (importTask != null) {
                importTask.cancel(true);

                importTask = null;
            }

            // The task takes ownership of the stream; closing its CsvReader in the task's finally
            // block closes the stream as well.
            importTask = new ImportTask(fileName, inputStream, separator, databaseFile, listener);
            importTask.execute();
        }
    }

    private static class ImportTask extends AsyncTask<Void, Object, ColumnDatabase> {
        private final String name;
        private final InputStream stream;
        private final char delimiter;
        private final File target;
        private final ImportListener listener;
        /**
         * Starts at 0, so a 0 percent step is never published; the first update arrives at 1
         * percent or more.
         */
        private int lastProgress;

        private ImportTask(String name, InputStream stream, char delimiter, File target, ImportListener listener) {
            this.name = name;
            this.stream = stream;
            this.delimiter = delimiter;
            this.target = target;
            this.listener = listener;
        }

        private void updateProgress(int bytesLeft, int fileSize) {
            // bytesLeft is the bytes still available, so this is the percent consumed, e.g. 750 of
            // 1000 left gives 25. A fileSize of 0 divides by zero.
            int progress = (fileSize - bytesLeft) * 100 / fileSize;

            if (progress != lastProgress) {
                lastProgress = progress;

                publishProgress(progress);
            }
        }

        /**
         * Runs on the background thread. It reads the first row as the header, recreates the
         * target file, then writes the header names and every data row inside one transaction, so
         * that a failure or a cancel leaves nothing behind.
         */
        protected ColumnDatabase doImport(Void... params) {
            int fileSize;
            ColumnDatabase columnDatabase = null;

            try {
                if (stream instanceof RawStream) {
                    ((RawStream) stream).initialize();
                }

                fileSize = stream.available();

                CsvReader reader = new CsvReader(
                        new InputStreamReader(stream),
                        delimiter
                );

                // An empty stream gives null here; the later nextLine.length then throws, and the
                // catch reports it through onError.
                String[] nextLine = reader.readRow();

                target.getParentFile().mkdirs();

                // Deleting before creating replaces a stale or partly written database that has
                // the same name.
                target.delete();

                target.createNewFile();

                columnDatabase = new ColumnDatabase(name, SQLiteDatabase.openOrCreateDatabase(target, null));

                try {
                    // If setTransactionSuccessful is never reached, endTransaction in the finally
                    // block rolls back every insert.
                    columnDatabase.database.beginTransaction();

                    columnDatabase.database.execSQL("CREATE TABLE IF NOT EXISTS [column] ([_id)] INTEGER PRIMARY KEY AUTOINCREMENT, [column] TEXT)");

                    StringBuilder createDataTable = new StringBuilder("CREATE TABLE IF NOT EXISTS [data] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, ");
                    StringBuilder insertColumnProcess = new StringBuilder("INSERT INTO [data] (");
                    StringBuilder insertDataProcess = new StringBuilder("VALUES (");

                    // Header field i goes into the column table and becomes data column
                    // column_(i+1). For three headers the loop builds "INSERT INTO [data]
                    // ([column_1], [column_2], [column_3]) VALUES (?, ?, ?)".
                    for (int columnIndex = 0; columnIndex < nextLine.length && !isCancelled(); ++columnIndex) {
                        columnDatabase.database.execSQL("INSERT INTO [column] ([column]) VALUES (?)", new Object[]{
                                nextLine[columnIndex]
                        });

                        createDataTable.append("[column_").append(columnIndex + 1).append("] TEXT, ");
                        insertColumnProcess.append("[column_").append(columnIndex + 1).append("], ");
                        insertDataProcess.append("?, ");

                        updateProgress(stream.available(), fileSize);
                    }

                    // bookmark is left out of the insert, so imported rows start with NULL, which
                    // neither queryBookmarked nor isBookmarked counts as bookmarked.
                    createDataTable.append("[bookmark] INT)");
                    columnDatabase.database.execSQL(createDataTable.toString());

                    // Removes the trailing ", " that the loop leaves after the last column and
                    // placeholder.
                    insertColumnProcess.delete(insertColumnProcess.length() - 2, insertColumnProcess.length());
                    insertDataProcess.delete(insertDataProcess.length() - 2, insertDataProcess.length());

                    String insertQuery = insertColumnProcess.append(") ").append(insertDataProcess).append(")").toString();

                    while (!isCancelled() && (nextLine = reader.readRow()) != null) {
                        // The fields of each row are bound to the placeholders in order, so field
                        // k lands in column_(k+1).
                        columnDatabase.database.execSQL(insertQuery, nextLine);

                        updateProgress(stream.available(), fileSize);
                    }

                    // A cancelled import is rolled back and its file deleted below, so a later
                    // import of the same file starts afresh.
                    if (isCancelled()) {
                        throw new CancellationException();
                    }

                    // Forces a final 100, since the stream may still report bytes available after
                    // the last row.
                    updateProgress(0, fileSize);

                    columnDatabase.database.setTransactionSuccessful();
                } finally {
                    columnDatabase.database.endTransaction();

                    reader.close();
                }
            } catch (Exception e) {
                if (columnDatabase != null) {
                    columnDatabase.database.close();
                }

                target.delete();

                // Errors travel through publishProgress because onPostExecute ignores a null
                // result; onProgressUpdate tells them apart from percentages by type.
                publishProgress(e);

                return null;
            }

            return columnDatabase;
        }

        protected void deliverResult(ColumnDatabase columnDatabase) {
            super.onPostExecute(columnDatabase);

            // A failed import delivers nothing here; its error has already gone out through
            // onProgressUpdate.
            if (columnDatabase != null) {
                listener.onLoaded(columnDatabase);
            }
        }

        @Override
        protected void onPostExecute(ColumnDatabase columnDatabase) {
            deliverResult(columnDatabase);
        }

        @Override
        protected ColumnDatabase doInBackground(Void... params) {
            return doImport(params);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // values[0] is either an Integer percent from updateProgress or the Exception from the
            // catch in doImport.
            if (values[0] instanceof Exception) {
                listener.onError((Exception) values[0]);
            } else {
                listener.onProgress((Integer) values[0]);
            }
        }
    }

    /**
     * Returns _id, the two chosen columns and bookmark for rows whose bookmark is 1, sorted by the
     * first column.
     */
    public Cursor queryBookmarked(int column1, int column2) {
        String column1Name = "column_" + column1;

        return database.query("data", new String[]{
                "_id", column1Name, "column_" + column2, "bookmark"
        }, "bookmark = 1", null, null, null, column1Name);
    }

    /**
     * Returns null for an empty query. Spaces become wildcards, so "big cat" turns into
     * "%big%cat%" and matches "big black cat" but not "cat big". It returns at most 100 rows,
     * ordered by column1, in which column1 and column2 are neither empty nor NULL, and any
     * searched column matches.
     */
    public Cursor search(String query, int[] columns, int column1, int column2) {
        if (Helper.empty(query)) {
            return null;
        }

        String column1Name = "column_" + column1;
        boolean generateColumnQueries;

        if (columns == null) {
            // The array is made only for its length; with generateColumnQueries set, the loop
            // searches column_1..column_N instead of reading its zero entries.
            columns = new int[getColumnCount()];

            generateColumnQueries = true;
        } else {
            generateColumnQueries = false;
        }

        String column2Name = "column_" + column2;

        String[] selectionArgs = new String[columns.length];

        // A NULL value fails "<> ''" as well, so rows lacking either display column are left out.
        StringBuilder selection = new StringBuilder().append(column1Name)
                .append(" <> '' AND ").append(column2Name).append(" <> '' AND (");

        String sQuery = "%" + query.replace(' ', '%') + "%";

        String otherName;

        for (int i = 0; i < columns.length; ++i) {
            otherName = "column_" + columns[i];

            if (generateColumnQueries) {
                otherName = "column_" + (i + 1);
            }

            selection.append("[").append(otherName).append("] LIKE ? OR ");

            selectionArgs[i] = sQuery;
        }

        // Removes the trailing " OR " that the loop leaves after the last LIKE clause.
        selection.delete(selection.length() - 4, selection.length());
        selection.append(")");

        return database.query("data", new String[]{
                "_id", column1Name, column2Name, "bookmark"
        }, selection.toString(), selectionArgs, null, null, column1Name, "100");
    }

    public String getName() {
        return name;
    }

    public void toggleBookmark(long row) {
        // A never-set NULL bookmark falls to the ELSE branch and becomes 1.
        String sql = "UPDATE [data] SET [bookmark] = CASE WHEN [bookmark] = 1 THEN 0 ELSE 1 END WHERE [_id] = " + row;

        database.execSQL(sql);
    }

    public void setBookmark(long row, boolean bookmark) {
        String sql = "UPDATE [data] SET [bookmark] = " + (bookmark ? 1 : 0) + " WHERE [_id] = " + row;

        database.execSQL(sql);
    }

    public int getColumnCount() {
        return getColumnNames().size();
    }

    public boolean isBookmarked(long row) {
        Cursor cursor = this.database.query("data", new String[]{
                "bookmark"
        }, "_id = " + row, null, null, null, null);

        cursor.moveToFirst();

        // A NULL bookmark reads as 0 here, so an imported row that was never bookmarked counts as
        // not bookmarked.
        boolean bookmarked = cursor.getInt(0) == 1;

        cursor.close();

        return bookmarked;
    }

    /**
     * Pairs each header row with the data field at the same position, skipping field 0, which is
     * _id. Column i's name goes with field i+1, and blank or NULL values are dropped. The _id of
     * each output row is the header's id, not the data row's.
     */
    public Cursor getRowDetails(long row) {
        Cursor columnCursor;
        Cursor dataCursor;
        String data;

        columnCursor = database.query("column", null, null, null, null, null, null);
        dataCursor = database.query("data", null, "_id = " + row, null, null, null, null);

        dataCursor.moveToFirst();

        MatrixCursor cursor = new MatrixCursor(new String[]{
                "_id", "column", "data"
        });

        // Only header rows are counted, so the trailing bookmark field of the data row is never
        // shown.
        for (int i = 0; i < columnCursor.getCount(); ++i) {
            columnCursor.moveToPosition(i);

            data = dataCursor.getString(i + 1);

            if (data != null && data.trim().length() > 0) {
                cursor.addRow(new Object[]{
                        columnCursor.getInt(0),
                        columnCursor.getString(1),
                        data
                });
            }
        }

        columnCursor.close();
        dataCursor.close();

        return cursor;
    }

    /**
     * The names come back in the order the column table returns them, which is the order the
     * details view and search column counts rely on.
     */
    public List<String> getColumnNames() {
        if (columnNames != null) {
            return columnNames;
        }

        Cursor cursor = this.database.query("column", new String[]{
                "column"
        }, null, null, null, null, null);

        columnNames = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            columnNames.add(cursor.getString(0));

            cursor.moveToNext();
        }

        cursor.close();

        return columnNames;
    }
}
