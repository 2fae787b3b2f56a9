/*
 * Keeps one SQLite open helper per edition year, each opening a database file named after that
 * year. The first time a file is created, onCreate fills it by running the statements of the
 * matching SQL script in the assets. getDatabase finds or makes the helper, and its
 * getReadableDatabase call is what triggers that creation.
 */
package app.articles.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import org.solnorix.protocapp.SOLNORIXApplication;

/**
 * Opens the content database of an edition, created the first time from the edition's SQL script
 * in assets (db/protoc_YEAR.sql).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static HashMap<Integer, DatabaseHelper> helpers = new HashMap<Integer, DatabaseHelper>();

    public Context context;
    public int editionYear;

    public DatabaseHelper(Context context, int editionYear) {
        // The schema version is fixed at 1, so the library never calls onUpgrade for an existing
        // file, and a changed script takes effect only in a newly created database.
        super(context, "protoc_" + editionYear + ".db", null, 1);
        this.context = context;
        this.editionYear = editionYear;
    }

    /**
     * @return the database of that edition, one open helper per edition and application context
     */
    public static SQLiteDatabase getDatabase(int editionYear) {
        DatabaseHelper helper = helpers.get(editionYear);
        // A helper made with an earlier application context is dropped and rebuilt, so the cached
        // helper always belongs to the current context.
        if (helper == null || helper.context != SOLNORIXApplication.appContext) {
            helper = new DatabaseHelper(SOLNORIXApplication.appContext, editionYear);
            helpers.put(editionYear, helper);
        }
        return helper.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            InputStream in = context.getAssets().open("db/protoc_" + editionYear + ".sql");
            // Statements split only where a semicolon ends a line, so a semicolon inside a line
            // stays in its statement; "CREATE TABLE a(x);\nINSERT ..." gives two statements.
            Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
            while (statements.hasNext()) {
                String sql = statements.next().trim();
                // Blank pieces, such as whitespace after the last delimiter, are skipped, since
                // execSQL takes exactly one statement.
                if (sql.length() > 0)
                    db.execSQL(sql);
            }
            in.close();
        } catch (IOException e) {
            // onCreate cannot throw IOException, so a missing script aborts creation with an
            // unchecked exception.
            throw new IllegalStateException("No content for edition " + editionYear, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
