/*
 * Grid of video thumbnails with a progress bar shown while loading. It must be inflated from a
 * layout holding the gv grid and pb_load bar, which onFinishInflate looks up. The adapter reads
 * the list given to setData, and ImageViewLoader fetches each thumbnail by file path through this
 * class's loadBitmap and modifyBitmap. A tap makes that item the single selection and reports it
 * to the listener; setData and reloadData clear the selection.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valbelia.maf.GalleryUtils;
import com.valbelia.maf.ImageViewLoader;

import java.util.List;

class OutGalleryView extends RelativeLayout
                                implements AdapterView.OnItemClickListener,
                                            ImageViewLoader.BitmapLoader<String>,
                                            ImageViewLoader.BitmapModifier<String> {
    private GalleryAdapter mAdapter;
    private GridView mGalleryView;
    private ProgressBar mLoadProgress;
    private ImageViewLoader<String> mImageLoader;
    private EventListener mListener;
    private List<VideoFileData> mDataList;
    private VideoFileData mSelectedData;
    private int mThumbnailSize;

    public interface EventListener {
        void onVideoSelected(VideoFileData data);
    }

    public OutGalleryView(Context context) {
        super(context);
        init();
    }

    public OutGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OutGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setEventListener(EventListener l) {
        mListener = l;
    }

    public void startLoadingProgress() {
        mGalleryView.setVisibility(View.GONE);
        mLoadProgress.setVisibility(View.VISIBLE);
    }

    public void stopLoadingProgress() {
        mGalleryView.setVisibility(View.VISIBLE);
        mLoadProgress.setVisibility(View.GONE);

    }

    /**
     * Keeps the list by reference and clears the selection, since an old position may not exist in
     * the new list.
     */
    public void setData(List<VideoFileData> dataList) {
        mDataList = dataList;
        mSelectedData = null;
    }

    public void reloadData() {
        mSelectedData = null;
        // Needed after the shared list changes so the grid re-reads its count and items.
        mAdapter.notifyDataSetChanged();
    }

    public boolean isItemSelected() {
        return mSelectedData != null;
    }

    public VideoFileData getSelectedItem() {
        return mSelectedData;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    private void init() {
    }

    private void setupView() {
        mGalleryView = (GridView) findViewById(R.id.gv);
        mLoadProgress = (ProgressBar) findViewById(R.id.pb_load);

        // The size returned here is used for both thumbnail width and height.
        mThumbnailSize = GalleryUtils.configureGridView(getContext(), mGalleryView);
        int cacheSize = getCacheSize();
        mImageLoader = new ImageViewLoader<String>(getContext(), cacheSize,
                        mThumbnailSize, mThumbnailSize,
                        R.drawable.thumbnail_place_holder);
        mImageLoader.setBitmapLoader(this);
        mImageLoader.setBitmapModifier(this);

        mAdapter = new GalleryAdapter();
        mGalleryView.setAdapter(mAdapter);
        mGalleryView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // The selection is set before the callback so isItemSelected is already true when the
        // listener invalidates the menu.
        mSelectedData = mDataList.get(position);
        mListener.onVideoSelected(mSelectedData);
    }

    @Override
    public Bitmap loadBitmap(Context ctx, String key) {
        // getView passes each video's full path as the key; createVideoThumbnail returns null when
        // no frame can be decoded.
        return ThumbnailUtils.createVideoThumbnail(key, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    @Override
    public Bitmap modifyBitmap(Context ctx, Bitmap src, int width, int height) {
        return GalleryUtils.centerCrop(src, width, height);
    }

    private class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (mDataList != null)? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return ((mDataList != null)? mDataList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ImageView iv;
            // Recycled item views keep their ImageView in the tag, so findViewById runs only when
            // a new item is inflated.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.out_gallery_item, null);
                iv = (ImageView) v.findViewById(R.id.img);
                v.setTag(iv);
            } else {
                iv = (ImageView) v.getTag();
            }
            mImageLoader.setImage(getContext(), iv,
                     mDataList.get(position).fullPath);
            return v;
        }
    }

    private int getCacheSize() {
        // Max heap in kilobytes, an eighth of it for the cache: a 64 MB heap gives 65536 KB and a
        // cache size of 8192.
        int memory = (int)(Runtime.getRuntime().maxMemory()/1024);
        return memory/8;
    }
}
