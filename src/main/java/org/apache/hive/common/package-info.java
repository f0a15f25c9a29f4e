/**
 * Attaches build metadata to the org.apache.hive.common package through a package-level
 * HiveVersionAnnotation.
 */
@HiveVersionAnnotation(version = "1.2.1", shortVersion = "1.2.0", revision = "243e7c1ac39cb7ac8b65c5bc6988f5cc3162f558", branch = "branch-1.2", user = "builder", date = "Fri Jun 19 02:27:40 PDT 2015", url = "git://localhost.localdomain/home/builder/dev/hive.git", srcChecksum = "19a2c38f878518fe9e9ab16e6aa467fd")
package org.apache.hive.common;
