package com.mitefen.roquettor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings. Each is read from a properties file under its name in lower case, and a
 * missing key keeps its default.
 */
public enum ConfOption {
    URL("jdbc:hive2://localhost:10000/default"),
    USER(""),
    PASSWORD(""),
    /**
     * Size of the pool that runs the queries.
     */
    THREADS("1"),
    /**
     * Counts each query's rows.
     */
    RESULTS("false"),
    /**
     * Directory where each query's rows are written; empty for none.
     */
    FLUSHRESULTS(""),
    /**
     * Directory of the summary CSV.
     */
    OUTPUT("output");

    private final String defaultValue;
    private String value;

    ConfOption(String defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String asString() {
        return value;
    }

    public boolean asBool() {
        return Boolean.parseBoolean(value);
    }

    public int asInt() {
        return Integer.parseInt(value);
    }

    public static void load(String fileName) throws IOException {
        Properties properties = new Properties();
        try (InputStream is = new FileInputStream(fileName)) {
            properties.load(is);
        }
        for (ConfOption option : values()) {
            option.value = properties.getProperty(option.name().toLowerCase(), option.defaultValue);
        }
    }
}
