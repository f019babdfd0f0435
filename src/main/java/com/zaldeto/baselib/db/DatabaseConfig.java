package com.zaldeto.baselib.db;

import java.util.List;
import java.util.TreeMap;

/**
 * A database's schema: its name and version, the statements that create it, and per version
 * the statements that bring the previous version up to it.
 */
public interface DatabaseConfig {
    String getDatabaseName();

    int getDatabaseVersion();

    List<String> getCreateStatements();

    TreeMap<Integer, List<String>> getUpgradeStatements();
}
