/*
 * Runs one SQL statement on a Hive connection as a Callable, timing each run into a shared
 * QueryResult and, when configured, counting the rows and writing them to a CSV file. Each worker
 * takes a unique id from a static counter at construction. Every call() bumps repeat, so one
 * worker can be run again and its runs are told apart in logs and file names. call() gets the
 * connection through getConnection and closes it on return, so each run fetches a fresh one. An
 * SQLException marks the result as failed, while other exceptions reach the caller.
 */
package com.mitefen.roquettor.jdbc;

import com.mitefen.roquettor.ConfOption;
import com.mitefen.roquettor.HiveConnection;
import com.mitefen.roquettor.models.QueryResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class QueryWorker implements Callable<QueryResult> {
    /**
     * Shared by all workers, so ids are unique within the JVM and start at 1.
     */
    private static final AtomicInteger QUERY_ID = new AtomicInteger(0);

    private static final Logger LOGGER = LogManager.getLogger(QueryWorker.class);
    private static final String FLUSH_RESULTS_SEP = ",";
    private Connection conn;
    private final String query;
    private final int queryId;
    /**
     * Incremented before each run, so the first run is numbered 1. For example, worker 3's first
     * run logs "3(1)" and writes results_query_3_1.csv.
     */
    private int repeat = 0;
    /**
     * One result per worker, overwritten by every run rather than kept per run.
     */
    private final QueryResult result = new QueryResult();
    private final DecimalFormat decimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));


    public QueryWorker(String query) {
        this.query = query;
        this.queryId = QUERY_ID.incrementAndGet();
        result.setStatement(query);
    }

    public QueryResult getResult() {
        return result;
    }

    /**
     * Reuses the cached connection while it is open, otherwise asks HiveConnection for a new one,
     * which call() checks for null.
     */
    private Connection getConnection() {
        if (hasConnection()) {
            return conn;
        }
        conn = HiveConnection.getConnection();
        return conn;
    }

    public String getStatement() {
        return query;
    }

    /**
     * A null or closed connection counts as none; if isClosed itself fails, the error is logged
     * and the connection is treated as unusable.
     */
    private boolean hasConnection() {

        try {
            if (conn == null) return false;
            return !conn.isClosed();
        } catch (SQLException e) {
            LOGGER.error("Fail.", e);
            return false;
        }
    }

    public String getQueryName() {
        return queryId + "(" + repeat + ")";
    }


    @Override
    public QueryResult call() throws Exception {
        // Closing here means a worker holds no open connection between runs.
        try (Connection conn = getConnection()) {
            if (conn == null) {
                // This is not an SQLException, so it skips the catch below and leaves the error
                // flag unset.
                throw new Exception("Error with database connection.");
            }

            Writer writer = null;

            boolean doCount = ConfOption.RESULTS.asBool();

            String flushDir = ConfOption.FLUSHRESULTS.asString();
            boolean doFlush = StringUtils.isNotEmpty(flushDir);
            // Flushing has to walk every row anyway, so it turns counting on.
            doCount |= doFlush; // count is needed for flush

            try (Statement stmt = conn.createStatement()) {
                // Bumped before logging and naming the file, so both use this run's number.
                repeat++;
                result.start();
                // Clears a failure left by an earlier run of this worker.
                result.setError(false);
                LOGGER.info("Running query " + getQueryName() + " : " + query.substring(0, Math.min(query.length(), 20)));
                try (ResultSet rs = stmt.executeQuery(query)) {

                    if (doCount) {
                        LOGGER.info("Retrieving line count for " + getQueryName());
                    } else {
                        LOGGER.info("End of query " + getQueryName());
                    }

                    ResultSetMetaData metaData = rs.getMetaData();
                    int columnCount = metaData.getColumnCount();

                    if (doFlush) {
                        // The directory is not created here; if it is missing, opening the stream
                        // throws an IOException that reaches the caller.
                        File file = new File(flushDir, "results_query_" + queryId + "_" + repeat + ".csv");
                        writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8));
                        writeHeader(metaData, columnCount, writer);
                    }

                    if (doCount) {
                        int results = 0;
                        while (rs.next()) {
                            if (doFlush) {
                                for (int i = 1; i <= columnCount; i++) {
                                    Object object = rs.getObject(i);
                                    String value;
                                    // wasNull must follow getObject; SQL NULL is written as the
                                    // word NULL, which keeps it apart from an empty string.
                                    if (rs.wasNull()) {
                                        value = "NULL";
                                    } else if (object instanceof Number) {
                                        // At most four decimals, a dot and no grouping in any
                                        // locale, so 3.14159 becomes "3.1416".
                                        value = decimalFormat.format(object);
                                    } else {
                                        value = String.valueOf(object);
                                        // A value holding the separator, a quote or a line break is
                                        // quoted, with its quotes doubled.
                                        if (StringUtils.containsAny(value, FLUSH_RESULTS_SEP + "\"\r\n")) {
                                            value = "\"" + value.replace("\"", "\"\"") + "\"";
                                        }
                                    }

                                    writer.append(value);

                                    if (i != columnCount) {
                                        writer.append(FLUSH_RESULTS_SEP);
                                    }
                                }
                                writer.append('\n');
                            }
                            results++;
                        }
                        // Without counting, count keeps its value from an earlier run, or 0.
                        result.setCount(results);

                        LOGGER.info("End of query " + getQueryName() + ", " + results + " lines");
                    }

                    // With counting, end is taken after every row is read, so elapsed includes the
                    // fetch; without counting, only query execution is timed. A failed query
                    // leaves end as it was.
                    result.end();
                }
            } finally {
                // Closing flushes buffered rows even when reading fails partway.
                if (writer != null) {
                    writer.close();
                }
            }

        } catch (SQLException e) {
            // Only the message is logged, and the result is still returned.
            result.setError(true);
            LOGGER.error("Fail to run SQL query " + getQueryName() + ":" + e.getMessage());
        }

        return result;
    }

    /**
     * Header names are the upper-cased column names joined by the same separator, with no quoting,
     * ending with a newline.
     */
    private static void writeHeader(ResultSetMetaData rsmd, int columnCount, Writer w) throws SQLException, IOException {
        for (int i = 1; i <= columnCount; i++) {
            w.append(rsmd.getColumnName(i).toUpperCase());
            if (i != columnCount) {
                w.append(FLUSH_RESULTS_SEP);
            }
        }
        w.append("\n");
    }

    public void close() throws SQLException {
        if (hasConnection()) {
            conn.close();
        }
    }
}
