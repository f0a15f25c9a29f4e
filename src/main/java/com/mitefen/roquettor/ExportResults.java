/*
 * Writes a list of query results to a new timestamped CSV file under the configured output
 * directory: one header line, then one line per result in list order. exportResults names the file
 * from the current time and creates the directory when it is absent. It then writes getCSVHeader
 * once and queryResultToCSV for each result, and logs an IOException instead of throwing it.
 */
package com.mitefen.roquettor;

import com.mitefen.roquettor.models.QueryResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ExportResults {

    private static final Logger LOGGER = LogManager.getLogger(ExportResults.class);
    private final static String CSV_SEPARATOR = ",";
    private final static String CSV_EXTENSION = "csv";
    private final static SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
    private final static String EMPTY = "";

    public static void exportResults(List<QueryResult> results) {

        String dirName = ConfOption.OUTPUT.asString();
        // The name carries the time only to the second, so two exports within the same second
        // target the same file and the later one replaces it.
        String outputName = String.format("results_%s.%s", format.format(new Date()), CSV_EXTENSION);

        File dir = new File(dirName);
        File output = new File(dirName, outputName);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        try (OutputStream os = new FileOutputStream(output)) {
            os.write((getCSVHeader() + "\n").getBytes());
            for (QueryResult result : results) {
                String line = queryResultToCSV(result) + "\n";
                os.write(line.getBytes());
            }
        } catch (IOException e) {
            LOGGER.error("Error while results exporting", e);
        }

    }

    private static String getCSVHeader() {
        StringJoiner header = new StringJoiner(CSV_SEPARATOR);
        header.add("query");
        header.add("resultCount");
        header.add("startTime");
        header.add("endTime");
        header.add("elapsed");
        header.add("error");
        return header.toString();
    }

    private static String queryResultToCSV(QueryResult result) {
        StringJoiner joiner = new StringJoiner(CSV_SEPARATOR);
        // Times are epoch milliseconds; a result whose end was never stamped still holds -1, which
        // gives a negative elapsed.
        long elapsed = result.getEnd() - result.getStart();
        String query = result.getStatement();
        // Keeps at most the first 30 characters, wrapped in double quotes: a 45-character
        // statement is cut to 30, while a 12-character one is kept whole.
        joiner.add("\"" + query.substring(0, query.length() > 30 ? 30 : query.length()) + "\"");
        joiner.add(String.valueOf(result.getCount()));
        joiner.add(String.valueOf(result.getStart()));
        joiner.add(String.valueOf(result.getEnd()));
        joiner.add(String.valueOf(elapsed));
        joiner.add(result.isError() ? "YES" : "NO");
        return joiner.toString();
    }
}
