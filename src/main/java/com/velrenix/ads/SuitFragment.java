/*
 * Shows a tabbed picker of suit images kept in Firebase Storage, with one tab per folder. When the
 * view is created, a JSON list is downloaded and cached in app-private files, or it is read from
 * that cache if it was already fetched on the same day of the month. parseList fills the static
 * folder and file tables, and setupTabs then builds the pager. Each tab's child fragment shows its
 * folder's images in a grid and loads thumbnails with Glide from the base path. A tapped image is
 * reported to the static listener. Pages from the fifth on stay locked until a rewarded video
 * completes.
 */
package com.velrenix.ads;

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

import com.bumptech.glide.Glide;
import com.velrenix.womensaree.activity.EditorActivity;
import com.menwedding.photosuit.R;
import com.elrivik.StickersFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer fragment and its nested static classes share state through static fields. The pager,
 * grid and child fragments read the activity, prefs, folder tables, listener and base path set
 * here, so only one list's data is held at a time.
 */
public class SuitFragment extends Fragment {
    private static final String TAG = "j";
    /**
     * Root reference of the storage bucket, assigned again on each download.
     */
    public static com.google.firebase.storage.StorageReference storageRef;
    private static Activity activity;
    private static SharedPreferences prefs;
    /**
     * Folder names in tab order, as read from the list's "files" object; its size sets the pager's
     * page count.
     */
    private static List<String> folderNames = new ArrayList<>();
    /**
     * Maps each folder name to the paths of its images, each stored as "folder/file" relative to
     * baseUrl.
     */
    private static Map<String, List<String>> folderFiles = new HashMap<>();
    private static SuitListener listener;
    /**
     * Replaced from AppConfig in onViewCreated before any image URL is built.
     */
    private static String baseUrl = "hghghd";
    /**
     * Overwritten by each child fragment as it builds its grid; each grid adapter keeps the array
     * it was given.
     */
    private static String[] imagePaths;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private com.google.firebase.storage.FirebaseStorage firebaseStorage = com.google.firebase.storage.FirebaseStorage.getInstance();
    private boolean tabsShown = false;
    private TextView noDataView;

    /**
     * The listener is stored statically rather than in arguments, so it is shared by every
     * instance and read by the child grids when an image is tapped.
     */
    public static Fragment newInstance(SuitListener l) {
        listener = l;
        return new SuitFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept statically so the nested adapters and child fragments can reach the activity and
        // preferences without a reference to this fragment.
        activity = getActivity();
        prefs = getActivity().getSharedPreferences("womensrashhprefn", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.suit_fragment, container, false);

        // The cancel and done buttons both hand over to EditorActivity's back handling, so the
        // host activity must be an EditorActivity or the cast throws.
        RelativeLayout cancelRL = v.findViewById(R.id.cross_rl_suitfrag);
        cancelRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditorActivity) activity).onBackPressed();
            }
        });

        RelativeLayout doneRL = v.findViewById(R.id.done_rl_suitfrag);
        doneRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditorActivity) activity).onBackPressed();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing trailing slash is added so joining works: for example, "base" becomes "base/",
        // and the image "A/x.png" then loads from "base/A/x.png".
        baseUrl = AppConfig.getInstance().getSuitRemoteBasePath();
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        AdManager.showBanner(getContext(), view.findViewById(R.id.adConatiner));
        tabLayout = view.findViewById(R.id.suitTab);
        viewPager = view.findViewById(R.id.suit_view_pager);
        noDataView = view.findViewById(R.id.nodata);
        // Every page change is saved so that setupTabs reopens the same tab next time.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                saveLastIndex(i);
            }
        });

        // The list is downloaded again once the day of month changes; otherwise the cached copy is used.
        if (getLastReadDay() != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            downloadList();
        } else {
            loadCachedList();
        }
    }

    private void setupTabs() {
        // isAdded and the context are checked because this also runs from the asynchronous
        // download callback, when the fragment may already be detached. Tabs are built only when
        // there are at least two folders; with zero or one, the no-data text is shown instead.
        if (isAdded() && getContext() != null && folderNames.size() > 1) {
            SuitFragment.SuitPagerAdapter adapter = new SuitFragment.SuitPagerAdapter(childFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // A saved index that is out of range for the new list falls back to the first tab.
            int lastIndex = getLastIndex();
            // For example, a saved index of 5 with three folders becomes 0.
            if (lastIndex >= folderNames.size()) lastIndex = 0;
            viewPager.setCurrentItem(lastIndex);
            tabLayout.getTabAt(lastIndex).select();
            tabsShown = true;
            hideNoData();
        } else {
            tabsShown = false;
            showNoData();
        }
    }

    /**
     * Reads the cached list from app-private files and parses it, which in turn builds the tabs.
     * If the file does not exist, nothing is shown or changed.
     */
    private void loadCachedList() {
        File cachedListFile = new File(activity.getFilesDir(), "suitfilelist.txt");
        if (cachedListFile.isFile() && cachedListFile.exists()) {
            try {
                Reader reader = new FileReader(cachedListFile);
                String json = readAll(reader);
                parseList(json);
            } catch (IOException e) {
                e.printStackTrace();
                // Day of month is 1 to 31, so resetting the saved day to 0 makes the next
                // onViewCreated download again instead of reusing an unreadable cache.
                saveLastReadDay(0);
                showNoData();
            }
        }
    }

    /**
     * Downloads the list into a temporary file, copies its text into the cache file, records
     * today's day and then calls loadCachedList, so parsing always happens from the cache. The
     * callbacks arrive after this method has returned.
     */
    private void downloadList() {
        storageRef = firebaseStorage.getReference();
        String listNamePath = AppConfig.getInstance().getSuitFileName();
        // An empty configured name falls back to "suit.txt" at the bucket root.
        if (listNamePath.isEmpty()) {
            listNamePath = "suit.txt";
        }

        com.google.firebase.storage.StorageReference listRef = storageRef.child(listNamePath);
        final File tempFile;
        try {
            tempFile = File.createTempFile("suit", "txt");
            listRef.getFile(tempFile).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
                    try {
                        String text = readAll(new FileReader(tempFile));
                        // The temp file is removed once it has been read; later reads use the
                        // cache copy written next.
                        tempFile.delete();

                        // MODE_PRIVATE replaces any earlier cache with the new text, encoded with
                        // the platform default charset by getBytes.
                        FileOutputStream outputStream = activity.openFileOutput("suitfilelist.txt", Context.MODE_PRIVATE);
                        outputStream.write(text.getBytes());
                        outputStream.close();

                        // The day is saved only after the cache is written. If reading or writing
                        // fails, the stored day still differs from today, and the next view
                        // creation downloads again.
                        int readDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        saveLastReadDay(readDate);
                        loadCachedList();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d(TAG, "SuitFragment.readFirebaseStorage Failure Exception" + e.getMessage());
                    // On failure the stale cache is still shown if present, and then hides the
                    // message again.
                    tempFile.delete();
                    showNoData();
                    loadCachedList();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "SuitFragment.readFirebaseStorage IOException" + e.getMessage());
            // If even the temporary file cannot be created, the existing cached list is used as it
            // is.
            loadCachedList();
        }
    }

    /**
     * Lines are joined with no separator, so the list's JSON must not depend on line breaks inside
     * string values; the reader is closed afterwards.
     */
    private String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(reader);
        String s;
        while ((s = br.readLine()) != null) {
            sb.append(s);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Expects "total_page" N, a "files" object mapping the keys "1" to "N" to folder names, and a
     * "details" object mapping each folder to an array of file names. For example, total_page 2,
     * files {"1":"A","2":"B"} and details {"A":["x.png"],"B":[]} give tabs A and B, where A holds
     * "A/x.png" and B is empty.
     */
    private void parseList(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int pages = object.getInt("total_page");

            folderNames.clear();
            JSONObject folders = object.getJSONObject("files");
            for (int i = 0; i < pages; i++) {
                // Keys are 1-based strings, so page i reads key i+1; a missing key throws and
                // stops parsing.
                String folder = folders.getString("" + (i + 1));
                folderNames.add(folder);
            }

            folderFiles.clear();
            JSONObject files = object.getJSONObject("details");
            for (String folder : folderNames) {
                List<String> list = new ArrayList<>();
                JSONArray array = files.getJSONArray(folder);
                for (int i = 0; i < array.length(); i++) {
                    String elem = array.getString(i);
                    list.add(folder + "/" + elem);
                }
                folderFiles.put(folder, list);
            }
            // The tabs are built only after both tables have been filled.
            setupTabs();
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure resets the saved day to 0, so the next view creation downloads a
            // fresh list instead of parsing the same cache again.
            saveLastReadDay(0);
        } catch (Exception e) {
            e.printStackTrace();
            saveLastReadDay(0);
        }
    }

    private void showNoData() {
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText(R.string.nodataavailable);
        }
    }

    private void hideNoData() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Day of month of the last successful download; 0 when there has been none or after a failure.
     */
    private int getLastReadDay() {
        return prefs.getInt("cloudsuitreadingdate", 0);
    }

    private void saveLastReadDay(int day) {
        prefs.edit().putInt("cloudsuitreadingdate", day).apply();
    }

    /**
     * Index of the tab last shown, written on every page change.
     */
    private int getLastIndex() {
        return prefs.getInt("lastIndexSelected", 0);
    }

    private void saveLastIndex(int index) {
        prefs.edit().putInt("lastIndexSelected", index).apply();
    }

    /**
     * Receives the base path and the tapped image's relative path separately; joined, they give
     * the URL its thumbnail was loaded from.
     */
    public interface SuitListener {
        void onSuitSelected(String basePath, String suitPath);
    }

    /**
     * Grid adapter over relative image paths; each cell shows a thumbnail loaded from baseUrl plus
     * the path.
     */
    public static class SuitImageAdapter extends BaseAdapter {
        String[] paths;
        private Context context;
        private int thumbWidth, thumbHeight;

        public SuitImageAdapter(Context c, String[] paths) {
            this.context = c;
            this.paths = paths;

            // Thumbnails are requested at 110 by 150 dp converted to pixels, so Glide decodes them
            // at cell size rather than at full resolution.
            thumbWidth = (int) AppUtils.dpToPx(110);
            thumbHeight = (int) AppUtils.dpToPx(150);
        }

        public String getPath(int position) {
            return paths[position];
        }

        @Override
        public int getCount() {
            return paths.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the path; callers use getPath to get the path.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {  // inflate a new row when no recycled view is given
                convertView = inflater.inflate(R.layout.suit_fragment_row, null);
            }

            ImageView picturesView = convertView.findViewById(R.id.imageview_suit_frag_row);

            try {
                // Center-crop fills the fixed cell size. Errors are only logged, so one failed
                // cell does not break the grid.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .override(thumbWidth, thumbHeight);

                // Using the application context ties the load to the app rather than to a page's
                // lifecycle, so loads are not cleared when a page is torn down.
                Glide.with(activity.getApplicationContext())
                        .load(baseUrl + paths[position])
                        .apply(options)
                        .into(picturesView);
            } catch (Exception e) {
                Log.d(TAG, "SuitFragment.ImageAdapter getViewException" + e.getMessage());
            }
            return convertView;
        }
    }

    /**
     * Creates a new child fragment for each page; as a FragmentStatePagerAdapter it may destroy
     * pages that are off screen and restore their state later.
     */
    public static class SuitPagerAdapter extends FragmentStatePagerAdapter {

        public SuitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new SuitFragment.SuitChildFragment();
            Bundle args = new Bundle();
            // The position is stored 1-based, and the child subtracts 1 again.
            args.putInt("posarg", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the static list at call time, so the page count follows the latest parseList.
            return folderNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return folderNames.get(position);
        }
    }

    /**
     * One pager page: shows the images of the folder at its position, plus a lock overlay on pages
     * after the fourth.
     */
    public static class SuitChildFragment extends Fragment {
        private int position = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.suitchildfragment, container, false);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            GridView gridView = v.findViewById(R.id.gridView_suitchild);
            final RelativeLayout lockLayout = v.findViewById(R.id.imageView_layout_suit);

            // The child reads the shared static folder data. After a process restart the pager can
            // restore it before parseList has run; it stays empty then, and setupTabs builds new pages.
            position = getArguments().getInt("posarg") - 1;
            if (position >= folderNames.size()) {
                return;
            }
            String folder = folderNames.get(position);

            List<String> list = folderFiles.get(folder);
            // Copied into a new array so this page's adapter keeps its own paths even after
            // another page replaces the static imagePaths.
            imagePaths = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                imagePaths[i] = list.get(i);
            }

            gridView.setAdapter(new SuitFragment.SuitImageAdapter(activity, imagePaths));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click's position parameter hides the page field, so here it is the
                    // tapped cell. The path comes from this grid's own adapter.
                    if (listener != null) {
                        String path = ((SuitFragment.SuitImageAdapter) parent.getAdapter()).getPath(position);
                        listener.onSuitSelected(baseUrl, path);
                    }
                }
            });

            // The first four pages are never locked.
            boolean lock = prefs.getBoolean("suitlockPos" + position, true);
            // Lock state is keyed by page index and defaults to locked. For example, index 4, the
            // fifth page, stays locked until "suitlockPos4" is saved as false.
            if (position < 4) {
                lockLayout.setVisibility(View.GONE);
            } else if (lock) {
                lockLayout.setVisibility(View.VISIBLE);
            } else {
                lockLayout.setVisibility(View.GONE);
            }

            lockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditorActivity) activity).showRewardedVideoDialog(true, new StickersFragment.EditorCallback() {
                        @Override
                        public void onDone() {
                            try {
                                // runOnUiThread makes sure the saved unlock and the hidden overlay
                                // are applied on the main thread, whichever thread onDone runs on.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // Uses the page's position field, so the unlock belongs to
                                        // this page index and not to a folder name.
                                        editor.putBoolean("suitlockPos" + position, false);
                                        editor.apply();
                                        lockLayout.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                    });
                }
            });
        }
    }
}
