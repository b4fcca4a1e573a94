/*
 * Embeds the same album-and-photo picker inside a support Fragment and reports the chosen photo
 * through a callback instead of an activity result. onCreateView inflates the layout, sizes the
 * cells and starts the album query. The query's result goes to onMediaLoaded with code 100, which
 * fills the album list and queries the first album's photos; those return with code 101 and fill
 * the grid. Tapping an album reloads the grid. Tapping a photo passes its file Uri to the listener
 * set by newInstance. Static fields hold the listener, the cell width and the selected album
 * position for every instance.
 */
package com.lanbetec.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbetec.util.AppContext;
import com.lanbetec.util.MediaItem;
import com.lanbetec.util.MediaQuery;
import com.lanbetec.loader.ImageLoader;
import com.menwedding.photosuit.R;

import java.io.File;
import java.util.List;

public class ImageSelectFragment extends Fragment {

    /**
     * Static state shared by every instance of this fragment; the adapter reads
     * selectedAlbumPosition when it highlights album rows.
     */
    private static long selectedAlbumId = 0l;
    private static int selectedAlbumPosition = 0;
    private static int imageWidth;

    private ListView albumList;
    private GridView photoGrid;

    private ImageAdapter albumAdapter, photoAdapter;

    private int type;
    /**
     * Captured in onCreate and used for the queries, AppContext and the adapters, so it is set
     * before onCreateView needs it.
     */
    private Activity activity;

    public interface ImageSelectListener {
        void onImageSelected(Uri uri);
    }

    /**
     * Static, so the most recent newInstance call wins for every instance, and the listener stays
     * set after the fragment is gone.
     */
    private static ImageSelectListener listener;

    /**
     * Stores the callback and returns a fresh fragment; nothing is put into the fragment's
     * arguments.
     */
    public static Fragment newInstance(ImageSelectListener l) {
        listener = l;
        return new ImageSelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_select_activity, container, false);

        // Must run before AppContext.screenWidth is read and before ImageLoader's singleton is
        // first created.
        AppContext.init(activity);


        // About four cells per row, for example 1080 / 4.1 = 263.4, truncated to 263 px; this must
        // be set before initViews and before any holder is built.
        imageWidth = (int)(AppContext.screenWidth / 4.1f);

        initViews(view);
        // index is never assigned in this class, so it stays -1 and maxSelect ends up 10.
        if (index >= 0) {
            maxSelect = 1;
        } else {
            maxSelect = 10;
        }
        loadAlbums();

        return view;
    }

    private void initViews(View view) {
        albumList = (ListView)view.findViewById(R.id.lv_ip_album);
        photoGrid = (GridView)view.findViewById(R.id.gv_ip_photo);

        // The album column is one cell wide plus 10 px.
        albumList.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth + 10, ViewGroup.LayoutParams.MATCH_PARENT));
        // type is never assigned here, so it keeps Java's default 0 and this height adjustment is
        // skipped.
        if (type != 0) {
            albumList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            photoGrid.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            albumList.invalidate();
            photoGrid.invalidate();
        }
    }

    private void loadAlbums() {
        MediaQuery.queryAlbums(activity, new MediaQuery.MediaCallback() {
            @Override
            public void onMediaLoaded(List<MediaItem> photos) throws Exception {
                ImageSelectFragment.this.onMediaLoaded(photos, 100);
            }
        });
    }

    /**
     * Code 100 delivers albums and code 101 delivers one album's photos. A null or empty result
     * returns early and leaves the current views unchanged.
     */
    private void onMediaLoaded(List<MediaItem> photos, int code) {
        if (photos == null || photos.isEmpty())
            return;

        if (code == 100) {
            albumAdapter = new ImageAdapter(activity, photos, 100);
            albumList.setAdapter(albumAdapter);
            // Highlights the first album and loads its photos immediately, so the grid fills
            // without a tap.
            selectedAlbumPosition = 0;
            loadAlbumPhotos(photos.get(selectedAlbumPosition).getId());
            albumList.setOnItemClickListener(albumClickListener);
        } else if (code == 101){
            // The first photo list becomes the adapter's backing list; later results clear it in
            // place and copy the new photos in.
            if (photoAdapter == null) {
                photoAdapter = new ImageAdapter(activity, photos, 101);
            } else {
                photoAdapter.replaceItems(photos);
            }
            photoGrid.setAdapter(photoAdapter);
            photoGrid.setOnItemClickListener(photoClickListener);
        }
    }

    private AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is updated before notifyDataSetChanged so that the redraw moves the
            // highlight.
            selectedAlbumPosition = position;
            // getItemId returns the album's MediaItem id, which identifies the album for the photo
            // query.
            long albumId = albumAdapter.getItemId(position);
            loadAlbumPhotos(albumId);
            albumAdapter.notifyDataSetChanged();
        }
    };

    private void loadAlbumPhotos(long albumId) {
        // The album id is stored before its photos are requested.
        selectedAlbumId = albumId;
        MediaQuery.queryAlbumPhotos(activity, albumId, new MediaQuery.MediaCallback() {
            @Override
            public void onMediaLoaded(List<MediaItem> photos) throws Exception {
                ImageSelectFragment.this.onMediaLoaded(photos, 101);
            }
        });
    }

    private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MediaItem mediaItem = (MediaItem) photoAdapter.getItem(position);
            // Builds a file Uri from the photo path. The fragment stays open, and the tap is
            // dropped when no listener was registered.
            Uri mUri = Uri.fromFile(new File(mediaItem.getPath()));
            if(listener != null){
                listener.onImageSelected(mUri);
            }
        }
    };

    /**
     * One inflated layout holds three variants: mode 100 shows album rows, mode 102 shows rows
     * with a delete button, and any other mode shows a plain photo cell.
     */
    class ImageAdapter extends BaseAdapter {
        private Activity activity;
        private int mode;
        private List<MediaItem> items;

        private LayoutInflater inflater;

        public ImageAdapter(Activity activity, List<MediaItem> items, int mode) {
            this.activity = activity;
            this.items = items;
            this.mode = mode;
            inflater = this.activity.getLayoutInflater();
        }

        /**
         * Clears and refills the existing list in place, then notifies the view so it redraws.
         */
        public void replaceItems(List<MediaItem> photos) {
            items.clear();
            items.addAll(photos);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        /**
         * An adapter's mode is fixed, so a recycled row's tag holds the holder subtype built for
         * that mode.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView != null) {
                itemHolder = (ItemHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.gallery_image_adapter, parent, false);
                if (mode == 100) {
                    showOnly(convertView, R.id.adapter_item_album);
                    itemHolder = new AlbumItemHolder(convertView);
                } else if (mode == 102) {
                    showOnly(convertView, R.id.adapter_item_scroll);
                    itemHolder = new ScrollItemHolder(convertView);
                } else {
                    showOnly(convertView, R.id.adapter_item_photo);
                    itemHolder = new ItemHolder(convertView, R.id.im_row_album_adapter_item_photo);
                }
                convertView.setTag(itemHolder);
            }

            if (mode == 100) {
                // Every bind sets one of the two colors, so recycled album rows do not keep an old
                // highlight.
                if (selectedAlbumPosition == position) {
                    convertView.setBackgroundColor(Color.DKGRAY);
                } else {
                    convertView.setBackgroundColor(Color.LTGRAY);
                }
                ((ImageSelectFragment.AlbumItemHolder) itemHolder).titleView.setText(""+items.get(position).getName());
            } else if (mode == 102) {
                ((ImageSelectFragment.ScrollItemHolder) itemHolder).deleteButton.setTag("" + position);
                ((ImageSelectFragment.ScrollItemHolder) itemHolder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    // Reads back the position stored in the tag on the latest bind. For example,
                    // tag "2" removes item 2 and refreshes the list.
                    @Override
                    public void onClick(View view) {
                        String tag = "" + view.getTag();
                        int index = Integer.parseInt(tag);
                        items.remove(index);
                        notifyDataSetChanged();
                    }
                });
            }

            // Glide loads into ImageView cells, using the application context so loads are not
            // tied to this fragment; any other cell view goes to ImageLoader.
            if (itemHolder.itemView instanceof ImageView) {
                Glide.with(getContext().getApplicationContext())
                        .load(items.get(position).getPath())
                        .into((ImageView)itemHolder.itemView);
            } else {
                ImageLoader.getInstance().displayImage(items.get(position).getPath(), itemHolder.itemView);
            }

            return convertView;
        }

        /**
         * Hides all three variants, then shows only the requested one.
         */
        private void showOnly(View convertView, int visibleViewID) {
            convertView.findViewById(R.id.adapter_item_album).setVisibility(View.GONE);
            convertView.findViewById(R.id.adapter_item_scroll).setVisibility(View.GONE);
            convertView.findViewById(R.id.adapter_item_photo).setVisibility(View.GONE);
            convertView.findViewById(visibleViewID).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the cell a square of imageWidth with LinearLayout params.
     */
    private static class ItemHolder {
        final View itemView;

        ItemHolder(View row, int viewID) {
            itemView = row.findViewById(viewID);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
        }
    }

    /**
     * Overrides the base params with FrameLayout params of the same square size for the
     * delete-button variant.
     */
    private static class ScrollItemHolder extends ImageSelectFragment.ItemHolder {
        final ImageButton deleteButton;

        ScrollItemHolder(View row) {
            super(row, R.id.im_row_album_adapter_item_scroll);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageWidth));
            deleteButton = (ImageButton)row.findViewById(R.id.im_row_delete_adapter_item_scroll);
        }
    }

    /**
     * Adds the album title view beside the square thumbnail.
     */
    private static class AlbumItemHolder extends ImageSelectFragment.ItemHolder {
        final TextView titleView;

        AlbumItemHolder(View row) {
            super(row, R.id.im_row_album_adapter_item_album);
            titleView = (TextView) row.findViewById(R.id.tv_row_album_adapter_item_album);
        }
    }

    public void onClick(View view) {

    }

    private int maxSelect = 10;
    private int index = -1;
}
