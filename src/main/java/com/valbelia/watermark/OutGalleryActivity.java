/*
 * Screen that lists exported videos and lets the user play, share or delete one. onCreate shows
 * progress and starts an asynchronous load through OutGalleryModel, whose callbacks hand the list
 * to OutGalleryView. A grid tap calls onVideoSelected, which points the share action at that file
 * and invalidates the menu so onPrepareOptionsMenu enables delete and play. View and model hold
 * the same list object, so a removal in the model shows after reloadData.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.valbelia.baf.AnalyticsUtils;
import com.valbelia.baf.BaseActivity;

import java.io.File;

public class OutGalleryActivity extends BaseActivity
                                implements OutGalleryModel.EventListener,
                                            OutGalleryView.EventListener {
    private OutGalleryView mView;
    private OutGalleryModel mModel;

    /**
     * Stays null until onCreateOptionsMenu has run.
     */
    private ShareActionProvider mShareActionProvider;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        mView = (OutGalleryView) addContentView(R.layout.out_gallery);
        mView.setEventListener(this);
        mView.startLoadingProgress();
        mModel = new OutGalleryModel();
        mModel.setEventListener(this);
        mModel.loadData(FileUtils.getVideoDirectory(this));
        setTitle(R.string.out_gallery_title);

        AnalyticsUtils.sendScreen(this, "/OutGallery");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.out_gallery_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        item = menu.findItem(R.id.menu_delete);
        // Alpha 255 shows the icon fully; 100 (about 39%) dims it to match the disabled state.
        if (mView.isItemSelected()) {
            item.getIcon().setAlpha(255);
            item.setEnabled(true);
        } else {
            item.getIcon().setAlpha(100);
            item.setEnabled(false);
        }
        item = menu.findItem(R.id.menu_play);
        if (mView.isItemSelected()) {
            item.getIcon().setAlpha(255);
            item.setEnabled(true);
        } else {
            item.getIcon().setAlpha(100);
            item.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_delete) {
            // removeFile ignores a null selection and otherwise asks for confirmation before
            // deleting.
            removeFile(mView.getSelectedItem());
        } else if (itemId == R.id.menu_play) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            File file = new File(mView.getSelectedItem().fullPath);
            intent.setDataAndType(Uri.fromFile(file), "video/*");
            // Play is enabled only while the view has a selection, so the selected item is set
            // here.
            startActivity(Intent.createChooser(intent, null));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onVideoSelected(VideoFileData d) {
        if (d != null) {
            setShareIntent(d.fullPath);
            invalidateOptionsMenu();
        }
    }

    private void setShareIntent(String filePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        shareIntent.setType("video/*");

        // Before the menu exists this intent is dropped, not stored for later.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public void onOutGalleryDataLoaded() {
        mView.stopLoadingProgress();
        // Passes the model's list itself, not a copy, which is why later removals through the
        // model reach the grid.
        mView.setData(mModel.getDataList());
    }

    @Override
    public void onOutGalleryDataLoadError() {
        // The grid is shown empty; the adapter reports zero items while its list is null.
        mView.stopLoadingProgress();
    }

    private void removeFile(final VideoFileData data) {
        if (data != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.cnf_delete);
            b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the entry from the shared list and deletes the file; reloadData then
                    // clears the view's selection and refreshes the grid.
                    mModel.remove(data);
                    mView.reloadData();
                    FileUtils.removeFromMediaScanner(OutGalleryActivity.this, data.fullPath);
                    // Clears the share target because its file no longer exists.
                    if (mShareActionProvider != null) {
                        mShareActionProvider.setShareIntent(null);
                    }
                    // Re-runs onPrepareOptionsMenu so delete and play are disabled again.
                    invalidateOptionsMenu();
                }
            });
            b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            b.create().show();
        }
    }

}
