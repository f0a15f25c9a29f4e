/*
 * Opens JDBC connections from the loaded url, user and password settings, turning a failure into a
 * logged error and a null return.
 */
package com.mitefen.roquettor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class HiveConnection {

    private static final Logger LOGGER = LogManager.getLogger(HiveConnection.class);

    /**
     * Opens a new connection to the configured URL, or returns null when that fails.
     */
    public static Connection getConnection() {
        try {
            // ConfOption.load must run first or the defaults are used; DriverManager picks
            // whichever registered driver accepts the URL, so it need not be Hive.
            return DriverManager.getConnection(ConfOption.URL.asString(), ConfOption.USER.asString(),
                    ConfOption.PASSWORD.asString());
        } catch (SQLException e) {
            LOGGER.error("Fail to connect to " + ConfOption.URL.asString() + ": " + e.getMessage());
            return null;
        }
    }
}
