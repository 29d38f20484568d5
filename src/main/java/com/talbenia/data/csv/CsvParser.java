package com.talbenia.data.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one line into fields. A quoted field may hold the delimiter; a doubled quote or an
 * escaped quote stands for the quote itself. A line that ends inside quotes leaves the record open
 * (isInsideRecord), and the next line starts inside that quoted field as a field of its own.
 */
public class CsvParser {
    private final char delimiter;
    private final char quote;
    private final char escape;
    private final boolean strictQuotes;
    private final boolean ignoreLeadingWhiteSpace;

    private boolean insideRecord;

    public CsvParser(char delimiter, char quote, char escape, boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        this.delimiter = delimiter;
        this.quote = quote;
        this.escape = escape;
        this.strictQuotes = strictQuotes;
        this.ignoreLeadingWhiteSpace = ignoreLeadingWhiteSpace;
    }

    public boolean isInsideRecord() {
        return insideRecord;
    }

    public String[] parseLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = insideRecord;

        for (int i = 0; i < line.length(); ++i) {
            char c = line.charAt(i);
            char next = i + 1 < line.length() ? line.charAt(i + 1) : 0;

            // With quote " and escape \, inside quotes "" and \" each give one ", and \\ gives one
            // \. Outside quotes this branch never runs.
            if (inQuotes && (c == escape || c == quote) && (next == quote || next == escape && c == escape)) {
                // escaped or doubled quote, or escaped escape
                field.append(next);
                ++i;
            } else if (c == quote) {
                // A closing quote does not end the field: a"b"c gives abc, or only b under
                // strictQuotes.
                inQuotes = !inQuotes;
                // white space before an opening quote is not part of the field
                if (inQuotes && ignoreLeadingWhiteSpace && field.toString().trim().isEmpty()) {
                    field.setLength(0);
                }
            } else if (c == delimiter && !inQuotes) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (inQuotes || !strictQuotes) {
                // strictQuotes keeps only what stands inside quotes
                field.append(c);
            }
        }

        // Always adds the last field, so an empty line gives one empty field and a trailing
        // delimiter gives a final empty one.
        fields.add(field.toString());
        // State carries into the next call, so one parser must read the lines of one file in
        // order.
        insideRecord = inQuotes;
        return fields.toArray(new String[0]);
    }
}
