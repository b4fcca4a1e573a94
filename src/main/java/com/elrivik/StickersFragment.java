/*
 * Shows a tabbed, paged sticker picker whose pages and image lists come from a JSON config. When
 * its view is created, the fragment reuses the JSON string held in StickerLayer.cachedStickers if
 * there is one. Otherwise it downloads the config from Firebase Storage at most once per day of
 * month and meanwhile reads the copy saved in app-private storage. parseStickerJson fills the
 * static stickerJson, pageNames and pageCount, then setupPager builds a StickerPagerAdapter whose
 * StickerPageFragment pages read those statics to fill a grid. Pages from the third on can be
 * covered by a lock overlay until a rewarded-video callback clears a per-page preference, and
 * tapping a grid item hands the image path to the host activity.
 */
package com.elrivik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.beldarex.SuitEditorAdjActivity;
import com.velrenix.ads.AppConfig;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.menwedding.photosuit.R;
import com.view.StickerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static so the nested static page fragments, adapters and the shared click listener
 * can reach it without a fragment reference; onCreate sets activity and preferences, which those
 * nested classes use.
 */
public class StickersFragment extends android.support.v4.app.Fragment {
    private static final String LOG_TAG = "b";
    // image base url in server
    private static String imageBaseUrl = "jkk";

    /**
     * The adapter's page count; 20 until a successful parse replaces it with the number of page
     * names, and also the bound for the restored page index.
     */
    private static  int pageCount = 20;
    /**
     * Indexed from 0; entry i comes from key "i+1" of the "files" object and serves both as the
     * tab title and as the key into "details".
     */
    private static String[] pageNames;
    private static JSONObject stickerJson;
    // app preferences to store unlock data
    private static SharedPreferences preferences;
    // page locking status
    private static boolean pageLocked;
    /**
     * Set to the root of the default bucket on every fetch.
     */
    public static StorageReference storageReference;
    private SharedPreferences localPrefs;
    /**
     * Private file holding the most recently downloaded config, overwritten on each successful
     * download.
     */
    final String stickersFileName =  "stickersfile.txt";
    private static boolean sharedFlag;
    private static boolean ratedFlag;
    private ViewPager viewPager;
    private DotIndicator pageIndicator;
    private TabLayout tabLayout;
    private static Activity activity;
    private static StickerPagerAdapter pagerAdapter;
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Set once the saved file has been parsed; the download callback checks it so the pager is not
     * rebuilt a second time for the same fragment.
     */
    private boolean loadedFromFile = false;

    public StickersFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get activity
        activity = getActivity();

        // Holds the last read day and the last selected page; mode 0 is private.
        localPrefs =  activity.getSharedPreferences("womensrashhprefn", 0);

        // load image base url
        imageBaseUrl = AppConfig.getInstance().getStickersRemotePath();
        // A trailing slash lets StickerAdapter join base and relative path directly, so a base of
        // "stickers" becomes "stickers/" and item "Hats/a.png" loads "stickers/Hats/a.png".
        if (!imageBaseUrl.endsWith("/")) {
            imageBaseUrl += "/";
        }

        // init preferences
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
        sharedFlag  = preferences.getBoolean("shared", false);
        ratedFlag   = preferences.getBoolean("rated", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager       = (ViewPager) view.findViewById(R.id.sticker_view_pager);
        tabLayout      = (TabLayout) view.findViewById(R.id.tabs);
        pageIndicator   = (DotIndicator)view.findViewById(R.id.sticker_page_indicator);

        // observe page change to save last selected page
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                saveLastSelectedIndex(position);
            }
        });

        // check for cached stickerResponseJson
        if (StickerLayer.cachedStickers != null && isAdded()) {
            parseStickerJson(StickerLayer.cachedStickers);
        } else {
            // check for old data and update it
            if(getLastReadDate() != Calendar.getInstance().get(Calendar.DATE))
                fetchStickersFromFirebase();
            else
                loadStickersFromFile();
        }
    }

    private void setupPager() {
        // Parsing can run from the asynchronous download callback after the fragment has been
        // detached, so building views then is skipped.
        if (!isAdded() || getContext() == null) {
            return;
        }

        pagerAdapter = new StickerPagerAdapter(childFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // A saved index past the pages of newer JSON falls back to the first page.
        int lastIndex = getLastSelectedIndex();
        if (lastIndex >= pageCount) lastIndex = 0;
        viewPager.setCurrentItem(lastIndex);

        // Tabs are created from the adapter count, so the bounded index has a matching tab; for
        // example a saved 7 with 5 pages becomes 0 here.
        tabLayout.getTabAt(lastIndex).select();
    }

    /**
     * The download is started asynchronously and the saved file is read at once, so the pager
     * usually comes from the saved copy and the download only refreshes that file for a later
     * load.
     */
    private void fetchStickersFromFirebase(){

        storageReference = storage.getReference();
        String remoteStickerFileName = AppConfig.getInstance().getStickersFilePath();
        // An empty configured path falls back to the default remote name.
        if(remoteStickerFileName.isEmpty()){
            remoteStickerFileName = "sticker.txt";
        }
        StorageReference jsonRef = storageReference.child(remoteStickerFileName);

        try {
            final File tempFile =  File.createTempFile("stickers", "txt");
            jsonRef.getFile(tempFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            try {
                                // readAll joins lines without separators before the text is both
                                // saved and parsed.
                                String words = readAll(new FileReader(tempFile));
                                tempFile.delete();

                                // Create file to cache fresh data
                                FileOutputStream outputStream =activity.openFileOutput(stickersFileName, Context.MODE_PRIVATE);

                                outputStream.write(words.getBytes());
                                outputStream.close();

                                // store date to check later; a failed parse below sets it back to 0
                                saveLastReadDate(Calendar.getInstance().get(Calendar.DATE));

                                // On a first run with no saved file nothing was parsed yet, so the
                                // fresh JSON is parsed here; otherwise it takes effect on a later
                                // load.
                                if(!loadedFromFile)
                                    parseStickerJson(words);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // The stored day is left unchanged, so the next view creation on
                            // another day tries the download again.
                            Log.d(LOG_TAG, "StickersFragment.readFirebaseStorage Failure Exception" + exception.getMessage());
                            tempFile.delete();
                        }
                    } );

        } catch (IOException e) {
            // Failing to create the temp file skips the download entirely; the local read below
            // still runs.
            e.printStackTrace();
            Log.d(LOG_TAG, "StickersFragment.readFirebaseStorage IOException" + e.getMessage());
        }

        // meanwhile load sticker config from the local file
        loadStickersFromFile();
    }

    /**
     * A missing file leaves the pager unbuilt until a download callback parses the fresh JSON.
     */
    private void loadStickersFromFile(){
        File stickerFile = new File(activity.getFilesDir(), stickersFileName);
        if (stickerFile.isFile() && stickerFile.exists()){
            try {
                String words = readAll(new FileReader(stickerFile));
                parseStickerJson(words);
                loadedFromFile = true;
            } catch (IOException e) {
                e.printStackTrace();
                loadedFromFile = false;
            }
        }
    }

    /**
     * readLine strips line terminators and none are added back, so "{\n\"a\":1}" becomes
     * "{\"a\":1}".
     */
    private String readAll(Reader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(r);
        String line;
        while((line = br.readLine()) != null)
            sb.append(line);
        // Closing the buffered reader also closes the wrapped FileReader.
        br.close();

        return sb.toString();
    }

    /**
     * Expects a boolean "status", an int "total_page", a "files" object keyed "1" to "n" with page
     * names, and a "details" object mapping each page name to an array of image file names. The
     * string is cached before parsing, so a recreated fragment reuses whatever text arrived.
     */
    private void parseStickerJson(String words){
        // Try to parse sticker config
        try {
            StickerLayer.cachedStickers = words;
            stickerJson = new JSONObject(words);

            // A false status leaves the pager untouched and keeps the stored day.
            if(stickerJson.getBoolean("status")){
                int totalPages = stickerJson.getInt("total_page");

                pageNames = new String[totalPages];

                JSONObject files = stickerJson.getJSONObject("files");
                for (int i = 0; i < totalPages; i++) {
                    // With total_page 3, keys "1", "2" and "3" fill pageNames[0] to pageNames[2];
                    // a missing key throws and resets the day.
                    pageNames[i] = files.getString(""+(i+1));
                }
                // The adapter count follows pageNames, so getCount() and getPageTitle(int) stay
                // within the same array.
                pageCount = pageNames.length;
                setupPager();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // to refresh sticker content update date with zero.
            saveLastReadDate(0);
        }
    }

    /**
     * Stores a day of month from 1 to 31; the default 0 means no read has been recorded.
     */
    private int getLastReadDate(){
        return localPrefs.getInt("cloudstickerreadingdate",0);
    }

    private void saveLastReadDate(int lastSavedDate){
        localPrefs.edit().putInt("cloudstickerreadingdate",lastSavedDate).apply();
    }

    /**
     * Holds the 0-based position last reported by onPageSelected.
     */
    private int getLastSelectedIndex(){
        return localPrefs.getInt("lastIndexSelected",0);
    }

    private void saveLastSelectedIndex(int lastSelectedIndex){
        localPrefs.edit().putInt("lastIndexSelected",lastSelectedIndex).apply();
    }

    /**
     * FragmentStatePagerAdapter drops off-screen page fragments and recreates them through
     * getItem, so each page rebuilds its grid from the static JSON; position p receives argument
     * "object" set to p+1.
     */
    public static class StickerPagerAdapter extends FragmentStatePagerAdapter {
        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new StickerPageFragment();
            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt("object", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the static count, so pageNames and pageCount must be set before this adapter
            // is attached.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageNames[position];
        }
    }

    public static class StickerPageFragment extends Fragment {
        /**
         * The 0-based page, recomputed from the "object" argument in both onViewCreated and
         * setupGrid.
         */
        private int pageIndex = 0;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.stickers_pager_adapter, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            GridView gridView = (GridView) view.findViewById(R.id.gridView_stickerviewadapter);
            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.imageView_layout_sticker);

            pageIndex = getArguments().getInt("object");
            pageIndex--;

            // Defaults to locked: a page from the third on opens only after its flag has been
            // stored as false.
            boolean lockPos = preferences.getBoolean("lockPos" + pageIndex, true);

            // first two panels are always free
            if (pageIndex < 2) {
                pageLocked = false;
                layout.setVisibility(View.GONE);
                setupGrid(gridView);
            } else {
                // The grid is filled on both branches; only the overlay's visibility differs.
                if (lockPos) {
                    setupGrid(gridView);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                    setupGrid(gridView);
                }
            }

            // setup lock click listener
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only these two host types offer the rewarded-video dialog; any other host
                    // ignores the tap.
                    if (activity instanceof EditorActivity) {
                    ((EditorActivity) activity).showRewardedVideoDialog(true, new EditorCallback() {


                        @Override
                        public void onDone() {
                            try {

                                // runOnUiThread posts the work to the UI thread, or runs it
                                // immediately when already there, because the overlay's visibility
                                // must be changed on that thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // The 0-based pageIndex in the key matches the lookup in
                                        // onViewCreated, so the unlock lasts across restarts.
                                        editor.putBoolean("lockPos" + pageIndex, false);
                                        editor.apply();
                                        layout.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                                Crashlytics.logException(e);

                            }
                        }
                    });} else if(activity instanceof SuitEditorAdjActivity){
                        ((SuitEditorAdjActivity) activity).showRewardedVideoDialog(true,new EditorCallback() {
                           @Override
                            public void onDone() {
                               try {
                                   activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           SharedPreferences.Editor editor = preferences.edit();
                                           editor.putBoolean("lockPos" + pageIndex, false);
                                           editor.apply();
                                           layout.setVisibility(View.GONE);
                                       }
                                   });
                               } catch (Exception e) {
                                   Crashlytics.logException(e);
                               }
                           }
                        })  ;
                    }

                }
            });
        }

        /**
         * Builds paths relative to imageBaseUrl as "pageName/file", so page "Hats" with file
         * "a.png" yields "Hats/a.png". When stickerJson is null or a key is missing, the adapter
         * stays null, the grid is emptied and a toast reports it.
         */
        private void setupGrid(GridView gridView){
            // initialise adapter
            StickerAdapter gridAdapter =null;
            pageIndex = getArguments().getInt("object");
            pageIndex--;

           if(null != stickerJson ){
               try {
                   JSONObject details = stickerJson.getJSONObject("details");
                   JSONArray images = details.getJSONArray(pageNames[pageIndex]+"");
                   String[] imageArray = new String[images.length()];
                   for (int i = 0; i < images.length(); i++) {
                       imageArray[i] = images.getString(i);
                       Log.d(""+pageNames[pageIndex], "" + imageArray[i]);
                   }
                   for(int i = 0;i < imageArray.length;i++){
                       imageArray[i] = pageNames[pageIndex] + "/" +imageArray[i];
                   }
                   // The "cloud" source sends clicks to the host's loadCachedImage branch rather
                   // than the assets branch.
                   StickerSet sticker = new StickerSet(imageArray, "cloud");
                   gridAdapter = new StickerAdapter(activity, sticker);


               } catch (JSONException e) {
                   e.printStackTrace();
                   Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
               }
           }else{
               Toast.makeText(activity, "Json NUll", Toast.LENGTH_LONG).show();
           }

            // Bind adapter to grid
            gridView.setAdapter(gridAdapter);
            // Register item click listener
            gridView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Grid adapter over one StickerSet; positions double as item objects and ids.
     */
    public static class StickerAdapter extends BaseAdapter {

        private  Context context;
        private  final LayoutInflater inflater;
        private StickerSet stickerSet ;

        public StickerAdapter(Context context, StickerSet stickerSet) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.stickerSet = stickerSet;
        }

        public String getItemPath(int position) {
            // Returns the path relative to imageBaseUrl, as built in setupGrid.
            return stickerSet.items[position];
        }

        public String getSource() {
            return stickerSet.source;
        }

        @Override
        public int getCount() {
            return stickerSet.items.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid recycles a row, inflating a new row only when none
            // is given.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sticker_item_row, null);
            }
            // setup imageView image
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_sticker_row);
            TextView textView = (TextView) convertView.findViewById(R.id.textview_sticker_row);
            textView.setVisibility(View.GONE);
            try {
                // Glide bound to the application context ties the request to the app rather than
                // this grid; any exception is swallowed, leaving the view's previous image in
                // place.
                Glide
                        .with(activity.getApplicationContext())
                        .load(imageBaseUrl + stickerSet.items[position])
                        .into(imageView);
            } catch (Exception ignored) {
            }

            return convertView;
        }
    }

    /**
     * Holds relative image paths and a source tag that decides how a click is handled.
     */
    static class StickerSet {
        public String[] items;
        public String source;
        public StickerSet(String[] items, String source) {
            this.items = items;
            this.source = source;
        }
    }

    /**
     * Passed to the host's showRewardedVideoDialog; onDone clears the page's lock flag and hides
     * its overlay.
     */
    public interface EditorCallback {
       void onDone();
    }

    // Listener for image grid item click
    private static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            StickerAdapter stickerAdapter = (StickerAdapter) parent.getAdapter();
            if (stickerAdapter.getSource().contains("local")) {
                // image path
                String path = stickerAdapter.getItemPath(position);
                // add sticker to sticker container
                StickerLayer.container.addView(new StickerView(activity, "assets://" + path));
            } else {
                // image path
                String path = stickerAdapter.getItemPath(position);
                ((BaseActivity) activity).loadCachedImage("stickers", imageBaseUrl, path);
            }
        }
    };
}
