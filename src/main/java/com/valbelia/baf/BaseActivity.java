/*
 * Base activity that lays out a hidden ad area and a content container, and watches external
 * storage while in the foreground. Subclasses put their views into the container through
 * addContentView and may override onStorageStatusChange; by default, missing storage raises a
 * blocking dialog that finishes the activity. The DataStorage made in onCreate is started in
 * onResume and stopped in onPause, so its media receiver is registered only between those calls.
 */
package com.valbelia.baf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseActivity extends Activity {

    protected RelativeLayout mAdPlace;
    protected RelativeLayout mContentView;
    protected DataStorage ds;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.base);
        // The DataStorage constructor already runs the callback once, on this thread. The callback
        // goes through runOnUiThread, which runs it at once here, so an unavailable-storage dialog
        // is shown during onCreate.
        ds = new DataStorage(this, new DataStorage.Callback() {
            @Override
            public void onStorageStatusChange(final boolean available, final boolean writeable) {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.onStorageStatusChange(available, writeable);
                    }
                });
            }
        });
        mAdPlace = (RelativeLayout)findViewById(R.id.adview);
        mAdPlace.setVisibility(View.GONE);
        mContentView = (RelativeLayout)findViewById(R.id.content);
    }

    @Override
    public void onPause() {
        ds.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting re-reads the storage state and fires the callback, so the dialog appears again
        // on each resume while storage stays unavailable.
        ds.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected View addContentView(int layout) {
        // Inflating with a null root drops the XML root's layout params, which is why the overload
        // below applies MATCH_PARENT in both directions.
        View v = getLayoutInflater().inflate(layout, null);
        addContentView(v);
        return v;
    }

    protected void addContentView(View view) {
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                               RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentView.addView(view, rlParams);
    }

    protected void removeContentView() {
        mContentView.removeAllViews();
    }

    protected void onStorageStatusChange(boolean available, boolean writeable) {
        // Read-only storage counts as available, so only absent or unmounted storage raises the
        // dialog; writeable is ignored here.
        if(!available)
            showExternalDeviceNotAvailable(R.string.error_external_device_not_available);
    }

    protected void showExternalDeviceNotAvailable(int msg) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(msg);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Back and outside taps cannot dismiss it; OK is the only way out and it closes the
        // activity.
        b.setCancelable(false);
        b.create().show();
    }
}
