package com.talbenia.data.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads delimited rows, joining physical lines while the parser says a quoted record is still
 * open. Leading lines are skipped once, on the first read.
 */
public class CsvReader implements Closeable {
    private BufferedReader reader;
    private CsvParser parser;

    private boolean headerSkipped;
    private int skipLines;

    private boolean hasMore = true;

    public CsvReader(Reader reader, char delimiter) {
        this(reader, delimiter, '"', '\\');
    }

    public CsvReader(Reader reader, char delimiter, char quoteChar, char escapeChar) {
        this(reader, delimiter, quoteChar, escapeChar, 0, false);
    }

    public CsvReader(Reader reader, char delimiter, char quoteChar, char escapeChar, int line, boolean strictQuotes) {
        this(reader, delimiter, quoteChar, escapeChar, line, strictQuotes, true);
    }

    public CsvReader(Reader reader, char delimiter, char quoteChar, char escapeChar, int line, boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        this.reader = new BufferedReader(reader);
        this.parser = new CsvParser(delimiter, quoteChar, escapeChar, strictQuotes, ignoreLeadingWhiteSpace);
        this.skipLines = line;
    }

    private String readLine() throws IOException {
        if (!headerSkipped) {
            // Skipping is postponed until the first read so the constructor does no I/O; a count
            // of 0 skips nothing.
            for (int i = 0; i < skipLines; ++i) {
                reader.readLine();
            }

            headerSkipped = true;
        }

        String nextLine = reader.readLine();

        if (nextLine == null) {
            hasMore = false;
        }

        // Once the end is hit, hasMore stays false and every later call returns null without going
        // back to the stream.
        return !hasMore ? null : nextLine;
    }

    public String[] readRow() throws IOException {
        String nextLine;
        String[] r = null;

        do {
            nextLine = readLine();

            // At end of input a partly built multi-line record is returned as is, and null is
            // returned when nothing was read at all.
            if (!hasMore) {
                return r;
            }

            String[] r2 = parser.parseLine(nextLine);

            // Fields from continuation lines are appended, so one quoted field split over two
            // lines comes back as separate array entries.
            if (r2.length > 0) {
                if (r == null) {
                    r = r2;
                } else {
                    String[] t = new String[r.length + r2.length];
                    System.arraycopy(r, 0, t, 0, r.length);
                    System.arraycopy(r2, 0, t, r.length, r2.length);
                    r = t;
                }
            }

        } while (parser.isInsideRecord());

        return r;
    }

    @Override
    public void close() throws IOException{
        reader.close();
    }
}
