/*
 * Loads settings from the first argument, splits the script named by the second into statements
 * and wraps each in a worker, then runs them all on a fixed pool sized by the threads setting and
 * exports the results that came back. Workers are closed and the pool shut down in the finally
 * block, so this also happens when invokeAll or the export throws.
 */
package com.mitefen.roquettor;

import com.mitefen.roquettor.jdbc.QueryWorker;
import com.mitefen.roquettor.models.QueryResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Runs each statement of a SQL script once on a thread pool and exports the results.
 */
public class Main {

    private static final Logger LOGGER = LogManager.getLogger(Main.class);

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments the program exits with status 1 before any setting is
        // read.
        if (args.length < 2) {
            System.err.println("Usage: Main <settings.properties> <script.sql>");
            System.exit(1);
        }
        // Settings load before the pool is built, since its size comes from the THREADS value read
        // below.
        ConfOption.load(args[0]);
        String script = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);

        List<QueryWorker> workers = new ArrayList<>();
        for (String query : QueryUtils.split(script)) {
            workers.add(new QueryWorker(query));
        }

        // A threads value that is not a number makes asInt throw, and zero or less makes
        // newFixedThreadPool throw.
        ExecutorService pool = Executors.newFixedThreadPool(ConfOption.THREADS.asInt());
        try {
            // invokeAll blocks until every worker has finished, so each get() below returns at
            // once, and the futures keep the order of workers, which lets index i name the failed
            // query.
            List<Future<QueryResult>> futures = pool.invokeAll(workers);
            List<QueryResult> results = new ArrayList<>(futures.size());
            for (int i = 0; i < futures.size(); i++) {
                try {
                    results.add(futures.get(i).get());
                } catch (ExecutionException e) {
                    // The run goes on: the summary holds the results that came back.
                    LOGGER.error("Query " + workers.get(i).getQueryName() + " failed: " + e.getCause());
                }
            }
            ExportResults.exportResults(results);
        } finally {
            for (QueryWorker worker : workers) {
                worker.close();
            }
            // Nothing is left queued after invokeAll, so shutdown only releases the idle threads.
            pool.shutdown();
        }
    }
}
