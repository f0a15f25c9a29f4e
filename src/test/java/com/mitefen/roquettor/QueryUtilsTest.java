/*
 * Checks that splitting keeps semicolons inside single quotes, even after an escaped quote, drops
 * line comments and empty statements, and collapses runs of spaces.
 */
package com.mitefen.roquettor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class QueryUtilsTest {

    @Test
    public void splitKeepsQuotedSemicolonsAndDropsCommentsAndEmptyStatements() {
        String script = "SELECT 'a;b'  FROM   t WHERE u = 'x--y;'; -- don't; split\nSELECT 'it\\'s;'  x;;  ;\nSELECT 2";
        assertEquals(Arrays.asList("SELECT 'a;b' FROM t WHERE u = 'x--y;'", "SELECT 'it\\'s;' x", "SELECT 2"),
                QueryUtils.split(script));
    }
}
