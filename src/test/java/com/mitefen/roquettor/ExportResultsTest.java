/*
 * Checks that exporting two results creates a nested output directory holding a single
 * results_*.csv with a header and one line per result.
 */
package com.mitefen.roquettor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitefen.roquettor.models.QueryResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportResultsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesOneSummaryInANewOutputDirectory() throws Exception {
        File dir = new File(folder.getRoot(), "out/summary");
        File conf = folder.newFile();
        // The out/summary path does not exist under the fresh temporary root, so the export has to
        // create both levels.
        Files.write(conf.toPath(), Arrays.asList("output=" + dir.getPath()));
        ConfOption.load(conf.getPath());

        QueryResult counted = new QueryResult();
        counted.setStatement("SELECT id, name FROM customers WHERE id > 10");
        counted.setCount(3);
        QueryResult failed = new QueryResult();
        failed.setStatement("SELECT 1");
        failed.setError(true);
        ExportResults.exportResults(Arrays.asList(counted, failed));

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("results_.+\\.csv"));
        // The failed result never got a count or times, and is expected as count 0, start and end
        // -1, elapsed 0 and YES, while the counted one ends in NO; statements are written in
        // double quotes.
        assertEquals(Arrays.asList("query,resultCount,startTime,endTime,elapsed,error",
                "\"SELECT id, name FROM customers\",3,-1,-1,0,NO", "\"SELECT 1\",0,-1,-1,0,YES"),
                Files.readAllLines(files[0].toPath()));
    }
}
