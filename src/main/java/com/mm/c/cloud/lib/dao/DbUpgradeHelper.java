package com.mm.c.cloud.lib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * All the upcoming table upgrade will happen here.
 */
public class DbUpgradeHelper {
    private static final String TAG = "DbUpgradeHelper";

    /**
     * Runs the SQL asset scripts that move the schema from oldVersion to newVersion. db may be
     * either platform or SQLCipher SQLiteDatabase; any other type has its statements silently
     * skipped. Every exception is logged and rethrown, so the caller's upgrade fails instead of
     * going on with a half-migrated schema.
     */
    public static void executeManualUpgrade(Object db, Context ctx, int oldVersion, int newVersion) {
        Log.e(TAG, "Updating table from " + oldVersion + " to " + newVersion);
        try {
            // Scan the raw sql file directory.
            String sqlFolder = "sql";
            String[] sqlFileNames = ctx.getAssets().list(sqlFolder);

            String accurateVersionSqlFileName = "requery_upgrade_" + oldVersion + "_to_" + newVersion + ".sql";
            // binarySearch assumes the asset list is sorted by name; if it is not, an exact file
            // can be missed and the chained search below is used instead.
            if (Arrays.binarySearch(sqlFileNames, accurateVersionSqlFileName) >= 0) {
                // We found an accurate migration sql file
                String sqlFilePath = sqlFolder + File.separator + accurateVersionSqlFileName;
                Log.d(TAG, "Found accurate migration file: " + sqlFilePath);
                readAndExecuteSQLScript(db, ctx, sqlFilePath);
            } else {
                // We search multiple levels of migration sql files
                List<String> selectedSqlFilePaths = parseSqlFilePaths(sqlFolder, sqlFileNames, oldVersion, newVersion);
                for (String sqlPath : selectedSqlFilePaths) {
                    Log.d(TAG, "Found multiple levels migration file: " + sqlPath);
                    readAndExecuteSQLScript(db, ctx, sqlPath);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in db upgrade", ex);
            throw new RuntimeException("Error in db upgrade", ex);
        }
    }

    /**
     * Returns the paths of upgrade files whose from and to versions both lie within [oldVersion,
     * newVersion], ordered by from-version ascending. Files that do not match the naming pattern
     * are skipped.
     */
    protected static List<String> parseSqlFilePaths(String folder, String[] sqlFileNames, int oldVersion, int newVersion) {
        TreeMap<Integer, String> pathsByFromVersion = new TreeMap<>();
        for (String sqlFileName : sqlFileNames) {
            // The trailing ".sql" has an unescaped dot, so any single character before "sql"
            // matches; groups must still parse as integers.
            String versionPattern = "(?i)requery_upgrade_(.*)_to_(.*).sql";
            Matcher versionMatcher = Pattern.compile(versionPattern).matcher(sqlFileName);

            if (!versionMatcher.find()) {
                Log.e(TAG, "This is not a db upgrade version file: " + sqlFileName);
                continue;
            }

            String fromVersionStr = versionMatcher.group(1);
            String toVersionStr = versionMatcher.group(2);

            // A matched name with a non-numeric version throws NumberFormatException here, which
            // aborts the whole search and fails the upgrade in the caller.
            int sqlFromVersion = Integer.parseInt(fromVersionStr);
            int sqlToVersion = Integer.parseInt(toVersionStr);

            // Only files whose version range lies within [oldVersion, newVersion] are used,
            // ordered by their from-version.
            if (sqlFromVersion >= oldVersion && sqlToVersion <= newVersion) {
                String sqlFilePath = folder + File.separator + sqlFileName;
                Log.d(TAG, "Find migration file: " + sqlFilePath);
                // Keyed by from-version, so two files starting at the same version collide and
                // only the later one in the listing is kept.
                pathsByFromVersion.put(sqlFromVersion, sqlFilePath);
            }
        }

        return new ArrayList<>(pathsByFromVersion.values());
    }

    /**
     * In some of the rare cases where we need to first run the SQL and then execute certain function.
     * If the SQL script includes some function-executing logic, we use following convention:
     * java functionName;
     * <p>
     * The function name needs to be inside this class for easy reflection.
     */
    private static void readAndExecuteSQLScript(Object db, Context ctx, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Log.d(TAG, "SQL script file name is empty:" + fileName);
            return;
        }

        Log.d(TAG, "Script found. Executing..." + fileName);

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(fileName)));
            executeSQLScript(db, reader);
            Log.d(TAG, "Script executed..." + fileName);
        } catch (IOException ex) {
            Log.e(TAG, "IOException:" + fileName, ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.e(TAG, "IOException:" + fileName, ex);
                }
            }
        }
    }

    /**
     * Execute the sql content.
     */
    private static void executeSQLScript(Object db, BufferedReader reader) throws IOException {
        StringBuilder statement = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.startsWith("#")) {
                // skip the comment line.
                continue;
            }

            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) {
                String statementVal = statement.toString();
                // A statement beginning with "java" is taken as "java methodName;" and invokes
                // that static method of this class by reflection instead of running SQL.
                if (StringUtils.startsWith(statementVal, "java")) {
                    // Process javaexec command
                    try {
                        // Drops the last two characters, the ";" and the appended newline, so
                        // "java foo;\n" becomes "java foo".
                        String javaCmd = statementVal.substring(0, statementVal.length() - 2);
                        String[] cmdSplits = StringUtils.split(javaCmd, " ");
                        String methodName = cmdSplits[1];
                        // Any failure here, including a missing method name or no such method, is
                        // ignored and the script carries on.
                        ReflectionUtils.invokeStaticMethod(DbUpgradeHelper.class, methodName, null, null);
                    } catch (Exception ex) {
                    }
                } else {
                    // Process normal sql command
                    executeSQLStatement(db, statementVal);
                }

                // Starts a fresh buffer so the next statement does not include text already
                // executed.
                statement = new StringBuilder();
            }
        }
    }

    private static void executeSQLStatement(Object db, String sql) {
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).execSQL(sql);
        } else if (db instanceof net.sqlcipher.database.SQLiteDatabase) {
            ((net.sqlcipher.database.SQLiteDatabase) db).execSQL(sql);
        }
    }

    public static void migrateAlbumFrom183() {

    }
}
