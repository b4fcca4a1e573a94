/*
 * Shows the images in the app's save folder as a grid, opens a tapped image in PreviewActivity and
 * deletes one from a long-press menu. onCreate stores the folder in the static currentFolder, then
 * FileListTask lists it on a background thread. Each path is passed to the UI thread, where
 * ImageAdapter appends it to imagePaths. The grid, the click listener and deletion all index into
 * that one list, so a grid position is always a list index.
 */
package com.velrenix.womensaree.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velrenix.ads.AdManager;
import com.velrenix.ads.ImageSaver;
import com.menwedding.photosuit.R;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity  extends BaseActivity {


    /**
     * Grid contents in listing order. Entries are only added or removed on the UI thread.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();

    ImageAdapter adapter;
    FileListTask loadTask;

    /**
     * Static so FileListTask can read it in onPreExecute. onCreate sets it before the task starts.
     */
    public static File currentFolder;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_folder );
        currentFolder= ImageSaver.getSaveFolder(this);
        try
        {

            GridView gridview = findViewById( R.id.gridview );
            adapter = new ImageAdapter( this );
            gridview.setAdapter( adapter );


            gridview.setOnItemClickListener( itemClickListener );
            gridview.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick( AdapterView<?> parent, final View view, final int position, long id )
                {
                    PopupMenu popup = new PopupMenu( FolderActivity.this, view );
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate( R.menu.folder_item_long_click_menu, popup.getMenu() );
                    // The handler ignores which item was picked, so any menu entry deletes the
                    // image at the long-pressed position.
                    popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick( MenuItem item )
                        {
                            adapter.removeImage( position );
                            return true;
                        }
                    } );
                    popup.show();
                    return true;
                }
            } );
        }
        catch( Exception ignored){}



        // Listing starts after the grid has its adapter, because onPreExecute clears that adapter
        // and the rows are added to it.
        try
        {
            loadTask = new FileListTask(adapter);
            loadTask.execute();
        }
        catch ( Exception ignored ) { }

        AdManager.showBanner(this,(LinearLayout) findViewById(R.id.adConatiner) );
    }
    /**
     * Deletes the image by finding its MediaStore row through the DATA path and deleting that row,
     * which also removes the file. If no row matches, the file is deleted directly. The cursor is
     * not checked for null.
     */
    private void deleteImage( File f) {
        String name = f.getAbsolutePath();

        String[] projection = { MediaStore.Images.Media._ID };

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { name };

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            // We found the ID; delete the item through the content provider
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // Not in the media index: the file itself is deleted.
            f.delete();
        }
        c.close();
    }
    /**
     * Lists every entry of currentFolder, with no filter on file type, and publishes one path at a
     * time so rows appear as they are found. The loop checks for cancellation after each entry. An
     * exception while listing just ends the task.
     */
    public class FileListTask extends AsyncTask<Void,String,Void>
    {
        File folder;
        ImageAdapter adapter;
        public FileListTask( ImageAdapter adapter )
        {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute()
        {
            // The folder is read and the list cleared on the UI thread before the background
            // listing starts, so a rerun begins from an empty grid.
            folder = FolderActivity.currentFolder;
            adapter.clearImages();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground( Void... params )
        {
            try
            {
                // listFiles returns null when the folder is missing or cannot be read, and then
                // the grid stays empty.
                File[] files = folder.listFiles();
                if ( files == null )
                    return null;
                for ( File file : files )
                {
                    publishProgress( file.getAbsolutePath() );
                    if ( isCancelled() )
                        return null;
                }
            }
            catch ( Exception e ) { }

            return null;
        }

        @Override
        protected void onProgressUpdate( String... values )
        {
            publishImage( values );
        }

        @Override
        protected void onPostExecute( Void aVoid )
        {
            finishLoad( aVoid );
        }

        /**
         * Runs on the UI thread, so adding to imagePaths here does not race the grid reading it.
         */
        protected void publishImage( String... values )
        {
            adapter.addImage( values[0] );
            super.onProgressUpdate( values );
        }

        protected void finishLoad( Void aVoid )
        {
            // addImage already notifies for each row. This final call also refreshes the grid when
            // the folder yields no entries.
            adapter.notifyDataSetChanged();
            super.onPostExecute( aVoid );
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        return super.onKeyDown( keyCode, event );
    }


    /**
     * Grid adapter over the outer imagePaths list. Each cell is a suit_fragment_row whose image
     * Glide loads straight from the file path.
     */
    public class ImageAdapter extends BaseAdapter
    {

        public Context context;
        private LayoutInflater inflater;

        public ImageAdapter( Context context )
        {
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        void addImage( String path )
        {
            imagePaths.add( path );
            notifyDataSetChanged();
        }

        void clearImages(){imagePaths.clear();}

        /**
         * The path is read before its entry is removed, then the image is deleted and the grid
         * refreshed. Rows after the removed one shift down by one position.
         */
        void removeImage( int position )
        {
           String imgPath =  imagePaths.get( position );
            imagePaths.remove( position );
            deleteImage(new File(imgPath));
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return imagePaths.size();
        }

        @Override
        public Object getItem( int position )
        {
            return imagePaths.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            return 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // Inflated cells are reused, and only the image is reloaded for the new position.
            if ( convertView == null )
                convertView = inflater.inflate( R.layout.suit_fragment_row, null );
            ImageView imageView = convertView.findViewById( R.id.imageview_suit_frag_row );
            Glide.with( FolderActivity.this ).load(  imagePaths.get( position ) ).into( imageView );
            return convertView;
        }
    }

    /**
     * Opens the tapped image in PreviewActivity. Its path and a FOLDER marker travel as extras.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (imagePaths != null && imagePaths.size() > 0) {
                Intent intent = new Intent(FolderActivity.this, PreviewActivity.class);
                intent.putExtra("IMG_PATH", imagePaths.get(position));
                intent.putExtra("FOLDER_ACTIVITY", "FOLDER");

                startActivityForResult(intent, 0);
            }
        }
    };
}
