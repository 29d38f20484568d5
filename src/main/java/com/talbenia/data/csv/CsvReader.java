/*
 * Reads delimited records from a Reader, one text line at a time, and hands each line to CsvParser
 * to split into fields. When the parser reports that a record continues, for example a quoted
 * field spanning a line break, readRow keeps reading lines and appends their fields to the same
 * row. A set number of leading lines can be skipped once before the first read, and readRow
 * returns null once the input ends.
 */
package com.talbenia.data.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class CsvReader implements Closeable {
    private BufferedReader reader;
    private CsvParser parser;

    private boolean linesSkipped;
    private int skipLines;

    private boolean hasMore = true;

    public CsvReader(Reader reader, char delimiter) {
        // Defaults to a double quote, a backslash escape, no skipped lines, non-strict quotes and
        // ignoring leading whitespace.
        this(reader, delimiter, '"', '\\');
    }

    public CsvReader(Reader reader, char delimiter, char quoteChar, char escapeChar) {
        this(reader, delimiter, quoteChar, escapeChar, 0, false);
    }

    public CsvReader(Reader reader, char delimiter, char quoteChar, char escapeChar, int skipLines, boolean strictQuotes) {
        this(reader, delimiter, quoteChar, escapeChar, skipLines, strictQuotes, true);
    }

    public CsvReader(Reader reader, char delimiter, char quoteChar, char escapeChar, int skipLines, boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        this.reader = new BufferedReader(reader);
        this.parser = new CsvParser(delimiter, quoteChar, escapeChar, strictQuotes, ignoreLeadingWhiteSpace);
        this.skipLines = skipLines;
    }

    private String readLine() throws IOException {
        // Skipping happens lazily on the first read, so constructing a reader consumes nothing.
        if (!linesSkipped) {
            for (int i = 0; i < skipLines; ++i) {
                reader.readLine();
            }

            linesSkipped = true;
        }

        String nextLine = reader.readLine();

        if (nextLine == null) {
            // Once the end is reached, hasMore stays false and every later read returns null.
            hasMore = false;
        }

        return !hasMore ? null : nextLine;
    }

    public String[] readRow() throws IOException {
        String nextLine;
        String[] row = null;

        do {
            nextLine = readLine();

            if (!hasMore) {
                // Returns whatever was gathered so far, so an input ending inside a record gives
                // its partial row rather than losing it.
                return row;
            }

            String[] lineFields = parser.parseLine(nextLine);

            if (lineFields.length > 0) {
                if (row == null) {
                    row = lineFields;
                } else {
                    // Fields from a continuation line are appended after the earlier ones; for
                    // example 2 fields and then 1 field give a 3-field row.
                    String[] joined = new String[row.length + lineFields.length];
                    System.arraycopy(row, 0, joined, 0, row.length);
                    System.arraycopy(lineFields, 0, joined, row.length, lineFields.length);
                    row = joined;
                }
            }

        } while (parser.isInsideRecord());

        return row;
    }

    @Override
    public void close() throws IOException{
        reader.close();
    }
}
