/*
 * Runs single workers against an in-memory H2 table of two rows, reloading the static settings in
 * each case so values set by an earlier case do not leak. Cases cover row counting, writing rows
 * to a flush file, a statement error and a URL that cannot be reached.
 */
package com.mitefen.roquettor.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitefen.roquettor.ConfOption;
import com.mitefen.roquettor.models.QueryResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.rules.TemporaryFolder;

public class QueryWorkerTest {

    /**
     * Table t holds a name with a comma and double quotes plus a NULL name, to exercise CSV
     * quoting and null output.
     */
    private static final String H2_URL = "url=jdbc:h2:mem:worker;DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS t"
            + " AS SELECT * FROM (VALUES (1, 'a, \"b\"', 3.14159), (2, NULL, 2.5)) AS v(id, name, price)";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public ExpectedException thrown = ExpectedException.none();

    /**
     * Loads the settings over the H2 URL; a url line among them replaces it.
     */
    private void load(String... lines) throws Exception {
        File file = folder.newFile();
        // The H2 url line goes first, so a url line from the caller overrides it, since Properties
        // keeps the last value of a repeated key.
        List<String> all = new ArrayList<>(Arrays.asList(H2_URL));
        all.addAll(Arrays.asList(lines));
        Files.write(file.toPath(), all);
        ConfOption.load(file.getPath());
    }

    @Test
    public void countsRowsOnlyWhenResultsIsSet() throws Exception {
        load("results=true");
        QueryResult result = new QueryWorker("SELECT * FROM t").call();
        assertEquals(2, result.getCount());
        assertFalse(result.isError());

        // Loading with no extra lines resets results to false, because every option missing from
        // the file falls back to its default.
        load();
        assertEquals(0, new QueryWorker("SELECT * FROM t").call().getCount());
    }

    @Test
    public void flushWritesEachRunsRowsToItsOwnFile() throws Exception {
        File dir = folder.newFolder();
        load("flushresults=" + dir.getPath());
        Locale locale = Locale.getDefault();
        // France uses a comma as decimal separator; the expected 3.1416 shows rows are written
        // with a dot whatever the default locale, with the price rounded to four places.
        Locale.setDefault(Locale.FRANCE);
        QueryResult result;
        try {
            result = new QueryWorker("SELECT * FROM t ORDER BY id").call();
        } finally {
            // Restoring the locale in finally keeps it from leaking into later tests even when
            // call throws.
            Locale.setDefault(locale);
        }
        assertEquals(2, result.getCount());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name must match results_query_, then digits, then _1.csv, as a single file in the
        // directory.
        assertTrue(files[0].getName(), files[0].getName().matches("results_query_\\d+_1\\.csv"));
        assertEquals(Arrays.asList("ID,NAME,PRICE", "1,\"a, \"\"b\"\"\",3.1416", "2,NULL,2.5"),
                Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void badStatementMarksTheResultAsError() throws Exception {
        load();
        // A missing table is reported through the error flag instead of an exception.
        assertTrue(new QueryWorker("SELECT * FROM missing").call().isError());
    }

    @Test
    public void unreachableUrlThrows() throws Exception {
        load("url=jdbc:hive2://localhost:1/default");
        // expectMessage must be set before the throwing call; unlike a bad statement, a failed
        // connection escapes call as an exception.
        thrown.expectMessage("Error with database connection.");
        new QueryWorker("SELECT 1").call();
    }
}
