package org.solnorix.protocapp.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

import org.solnorix.protocapp.SOLNORIXApplication;
import org.solnorix.protocapp.MainActivity;

/**
 * Backup agent that stores the application preferences in Android Backup.
 */
public class SolnorixBackupAgent extends BackupAgentHelper {

    /**
     * Key of the preferences backup helper.
     */
    private static final String SOLNORIX_BACKUP_PREFS_ID = "mapref";

    /**
     * Name of used file for preferences
     */
    public static final String SOLNORIX_BACKUP_PREFS_NAME = "mall";

    /**
     * Preference key holding the time of the last backup.
     */
    public static final String SOLNORIX_BACKUP_FLAG_NAME = "mald";

    /**
     * Inner context instance.
     */
    public Context context = SOLNORIXApplication.appContext;

    /**
     * Method returns last time the backup stored.
     */
    public Date getLastBackupDate() {
        SharedPreferences settings = context.getSharedPreferences(SOLNORIX_BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
        // -1 marks a time never stored; any negative value is returned as null rather than as a
        // date.
        long date = settings.getLong(SOLNORIX_BACKUP_FLAG_NAME, -1);
        return date < 0 ? null : new Date(date);
    }

    /**
     * Method set last time the backup stored.
     */
    public void setLastBackupDate(Date dt) {
        SharedPreferences settings = context.getSharedPreferences(SOLNORIX_BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
        // The write is synchronous, so the new time is on disk before the backup manager is told
        // the data changed.
        settings.edit().putLong(SOLNORIX_BACKUP_FLAG_NAME, dt.getTime()).commit();
        notifyDataChanged();
    }

    public void requestRestore(final MainActivity activity) {
        try {
            // The context comes from the application at construction and may be null; the restore
            // is then silently skipped.
            BackupManager bmgr = context != null ? new BackupManager(context) : null;
            if (bmgr != null) {
                bmgr.requestRestore(new RestoreObserver() {
                    @Override
                    public void restoreStarting(int numPackages) {
                        super.restoreStarting(numPackages);
                    }

                    @Override
                    public void restoreFinished(int error) {
                        super.restoreFinished(error);
                        // This is called whatever the error code, so the activity must handle
                        // failed restores too.
                        activity.onRestoreFinished();
                    }
                });
            }
        } catch (Exception e) {
            // On an exception the activity is never notified.
            Log.d("SOLNORIX", "SolnorixBackupAgent.requestRestore() failed (error: " + e.getMessage() + ")");
        }
    }

    /**
     * Notifies the backup manager that the backed up data has changed.
     */
    public void notifyDataChanged() {
        BackupManager bm = new BackupManager(context);
        bm.dataChanged();
    }

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, SOLNORIX_BACKUP_PREFS_NAME, SOLNORIX_BACKUP_FLAG_NAME);
        // Existing backups are stored under this key; changing it stops them from being restored.
        addHelper(SOLNORIX_BACKUP_PREFS_ID, helper);
    }
}
