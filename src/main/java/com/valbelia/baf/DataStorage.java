/*
 * Tracks whether external storage is mounted, mounted read-only or absent, and reports each
 * re-check to a callback. The state is read in the constructor, on every start and on every mount
 * or removal broadcast received between start and stop; the callback fires after each read even
 * when nothing changed. The owner pairs start with stop so the registered receiver is released.
 */
package com.valbelia.baf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

public class DataStorage {

    private Context context;
    private BroadcastReceiver ext_storage_receiver;
    private boolean ext_storage_available = false;
    private boolean ext_storage_writeable = false;
    private static boolean files_created = false;
    /**
     * May be null; updateExtStorageState then only updates the two flags.
     */
    private Callback mCB = null;

    public DataStorage(Context context, Callback cb) {
        this.context = context;
        this.mCB = cb;
        updateExtStorageState(context);
    }

    public void setCallback(Callback cb) {
        mCB = cb;
    }

    public void start() {
        updateExtStorageState(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry the storage's file: Uri, which a filter matches only with the
        // scheme.
        filter.addDataScheme("file");
        // A new receiver is made on each start and kept in the field so stop unregisters that same
        // instance.
        ext_storage_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateExtStorageState(context);
            }
        };
        Logger.d("Register for external storage receiver");
        context.registerReceiver(ext_storage_receiver, filter);
    }

    public void stop() {
        if(ext_storage_receiver != null)
            context.unregisterReceiver(ext_storage_receiver);
    }

    public boolean storagePresent() {
        return ext_storage_available;
    }

    public boolean storageWriteable() {
        // Read-only mounts report present but not writeable; absent storage reports neither.
        return ext_storage_available && ext_storage_writeable;
    }

    private void updateExtStorageState(Context context) {
        Logger.d("Inside updateExtStorageState");
        String state = Environment.getExternalStorageState();
        // Any state other than the two mounted ones, such as removed or shared, counts as
        // unavailable.
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            ext_storage_available = true;
            ext_storage_writeable = true;
            Logger.d("SD card available and writeable");
        } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            ext_storage_available = true;
            ext_storage_writeable = false;
            Logger.d("SD card available but not writeable");
        } else {
            ext_storage_available = false;
            ext_storage_writeable = false;
            Logger.d("SD card not available");
        }
         if(mCB != null)
             mCB.onStorageStatusChange(ext_storage_available, ext_storage_writeable);
    }

    public interface Callback {
        void onStorageStatusChange(boolean available, boolean writeable);
    }
}
