/*
 * Drives main end to end on a two-statement script, once against an in-memory H2 database built by
 * the URL's INIT clause and once against a port nothing is expected to listen on. The helper
 * writes a settings file with two threads, a temporary flush directory and an output directory,
 * then reads back the single summary CSV.
 */
package com.mitefen.roquettor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    private static final String HEADER = "query,resultCount,startTime,endTime,elapsed,error";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs main on a two-statement script against the URL and returns the summary's lines.
     */
    private List<String> run(String url) throws Exception {
        File output = new File(folder.getRoot(), "output");
        File conf = folder.newFile();
        // Results is left unset, yet the expected counts below are filled, because giving
        // flushresults also makes the workers count rows.
        Files.write(conf.toPath(), Arrays.asList("url=" + url, "threads=2",
                "flushresults=" + folder.newFolder().getPath(), "output=" + output.getPath()));
        File script = folder.newFile();
        Files.write(script.toPath(), Arrays.asList("SELECT * FROM t;", "SELECT id FROM t WHERE id > 1;"));

        Main.main(new String[] {conf.getPath(), script.getPath()});

        File[] files = output.listFiles();
        assertEquals(1, files.length);
        return Files.readAllLines(files[0].toPath());
    }

    @Test
    public void runsEachStatementAndExportsOneSummary() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive across connections, and INIT
        // creates t with ids 1 and 2, so the two statements count 2 and 1 rows.
        List<String> lines = run("jdbc:h2:mem:main;DB_CLOSE_DELAY=-1;"
                + "INIT=CREATE TABLE IF NOT EXISTS t AS SELECT * FROM (VALUES 1, 2) AS v(id)");
        assertEquals(3, lines.size());
        assertEquals(HEADER, lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("\"SELECT * FROM t\",2,"));
        assertTrue(lines.get(2), lines.get(2).startsWith("\"SELECT id FROM t WHERE id > 1\",1,"));
    }

    @Test
    public void failedWorkersAreLeftOutOfTheSummary() throws Exception {
        // Each worker's call throws on the refused connection and main only logs it, so the
        // summary holds the header alone.
        assertEquals(Arrays.asList(HEADER), run("jdbc:hive2://localhost:1/default"));
    }
}
