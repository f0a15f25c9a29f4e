/*
 * Mutable record of one query run: the statement, its row count, start and end times in epoch
 * milliseconds, and an error flag. Both times stay -1 until start() and end() stamp the current
 * time, so an unfinished run reads -1.
 */
package com.mitefen.roquettor.models;

public class QueryResult {
    private String statement;
    private int count;
    private long start = -1;
    private long end = -1;
    private boolean error;

    public void setCount(int count) {
        this.count = count;
    }

    public void start() {
        this.start = System.currentTimeMillis();
    }

    public void end() {
        this.end = System.currentTimeMillis();
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getStatement() {
        return statement;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isError() {
        return error;
    }

    public int getCount() {
        return count;
    }
}
