/*
 * Splits a SQL script into statements at each semicolon that lies outside single quotes and
 * outside -- comments. split walks the text one character at a time: tabs become spaces first,
 * comment text is dropped, and runs of spaces outside quotes shrink to one. Each statement is
 * trimmed, and blank ones are skipped.
 */
package com.mitefen.roquettor;

import java.util.ArrayList;
import java.util.List;

public class QueryUtils {

    public static List<String> split(String query) {
        query = query.replace('\t', ' ');
        // This split only sizes the list; the character loop below does the real splitting.
        String[] split = query.split(";");
        List<String> queries = new ArrayList<>(split.length);
        boolean isQuote = false;
        boolean lastIsBlank = false;
        boolean isComment = false;

        StringBuilder sb = new StringBuilder(query.length());
        for (int n = 0; n < query.length(); n++) {
            char c = query.charAt(n);
            // A comment runs to the next newline, which is kept so the lines around it stay apart.
            if (!isQuote && c == '-' && n + 1 < query.length() && query.charAt(n + 1) == '-') {
                isComment = true;
            }
            if (c == '\n' && isComment) {
                isComment = false;
                sb.append(c);
                lastIsBlank = false;
            } else {
                if (!isComment && c == ';' && !isQuote) {
                    String sql = sb.toString().trim();
                    if (sql.length() > 0) {
                        queries.add(sql);
                    }
                    sb.setLength(0);
                    lastIsBlank = false;
                } else {
                    // A quote right after a backslash does not open or close a string, so it can
                    // sit inside one.
                    if (!isComment && c == '\'' && (n == 0 || query.charAt(n - 1) != '\\')) {
                        isQuote = !isQuote;
                    }
                    // Outside quotes, "a   b" becomes "a b"; inside quotes, spaces are kept as
                    // written.
                    if (c == ' ' && !isQuote) {
                        if (lastIsBlank) {
                            continue;
                        }
                        lastIsBlank = true;
                    } else {
                        lastIsBlank = false;
                    }
                    if (!isComment) {
                        sb.append(c);
                    }
                }
            }
        }
        // A last statement with no closing semicolon is still returned.
        String sql = sb.toString().trim();
        if (sql.length() > 0) {
            queries.add(sql);
        }
        return queries;
    }

}
