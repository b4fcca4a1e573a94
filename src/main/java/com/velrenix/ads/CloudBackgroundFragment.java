/*
 * Shows a tabbed gallery of cloud background images and passes the chosen one to a listener. On
 * view creation it either downloads a JSON index from Firebase Storage into the private file
 * bggg.txt or reuses that file. It then parses the file into static category and image-path
 * collections, and those collections drive a ViewPager of grid pages. The nested pager adapter,
 * grid fragment and image adapter all read these static fields, along with the static activity,
 * preferences, listener and base URL, so onCreate must run before any page is built. Preferences
 * also hold the download day, the last tab and the per-page unlock flags.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrenix.womensaree.activity.BaseActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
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
 * Background Fragmnet screen.
 */
public class CloudBackgroundFragment extends Fragment {
    private static final String TAG = "c";

    /**
     * Every grid page overwrites this as it builds its view, so it holds the paths of the most
     * recently created page, not necessarily the visible one.
     */
    private static String[] currentImagePaths;
    private static SharedPreferences prefs;

    private static Activity activity;

    /**
     * Static so the nested pages can call it; newInstance sets it, so the latest call applies to
     * every instance.
     */
    private static OnBackgroundSelectedListener listener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView noDataText;

    /**
     * Root reference, reassigned on each downloadData call.
     */
    public static StorageReference storage;

    private FirebaseStorage storageProvider = FirebaseStorage.getInstance();

    /**
     * Category names in the order of the index's numbered keys; the pager's page count and tab
     * titles come from here.
     */
    private static List<String> categories = new ArrayList<>();
    /**
     * Maps each category name to paths of the form category/file, relative to baseUrl.
     */
    private static Map<String, List<String>> imagesByCategory = new HashMap<>();

    /**
     * Replaced in onViewCreated by the configured base URL ending in a slash, so baseUrl plus a
     * path forms a full image address.
     */
    private static String baseUrl = "hghghd";
    /**
     * Set only by showPages, true once an adapter has been attached.
     */
    private boolean pagesLoaded = false;

    /**
     * Receives the slash-terminated base URL and the category/file path, which together make the
     * address the grid loads.
     */
    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(String baseUrl, String fileUrl);
    }

    /**
     * Stores the listener statically before creating the fragment; a fragment the system recreates
     * gets whichever listener was set last.
     */
    public static Fragment newInstance(OnBackgroundSelectedListener _listener) {
        listener = _listener;
        return new CloudBackgroundFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are held statically because the nested page and adapter classes have no reference
        // to this fragment instance.
        activity = getActivity();
        prefs = getActivity().getSharedPreferences("womensrashhprefn", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suit_fragment, container, false);
        RelativeLayout crossRl = view.findViewById(R.id.cross_rl_suitfrag);
        // The close and done buttons both just go back through the host, which must be a
        // BaseActivity for the cast to succeed.
        crossRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) activity).onBackPressed();
            }
        });
        RelativeLayout doneRl = view.findViewById(R.id.done_rl_suitfrag);
        doneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) activity).onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseUrl = AppConfig.getInstance().getBackgroundBaseUrl();
        // Example: a configured value ending in /bg becomes /bg/, so a path such as Floral/a.jpg
        // joins without a missing separator.
        if (!baseUrl.endsWith("/")) baseUrl = baseUrl + "/";

        AdManager.showBanner(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));
        this.tabLayout = view.findViewById(R.id.suitTab);
        this.viewPager = view.findViewById(R.id.suit_view_pager);
        noDataText = view.findViewById(R.id.nodata);
        // Persists every tab change so that showPages can reopen the same tab on a later visit.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                saveLastSelectedIndex(position);
            }
        });

        // The cloud list is downloaded at most once per day of the month
        if (getCachedDate() != Calendar
                .getInstance().get(Calendar.DATE)) {
            downloadData();
        } else {
            loadCachedData();
        }
    }

    /**
     * Builds the pager only while attached and only when more than one category was parsed; in any
     * other case pagesLoaded becomes false and the no-data text is left as it is.
     */
    private void showPages() {
        if (isAdded() && getContext() != null && categories.size() > 1) {
            BackgroundPagerAdapter adapter = new BackgroundPagerAdapter(childFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // This restores the tab saved by the page-change listener, or the first one when a
            // newer list has fewer categories.
            int lastIndex = getLastSelectedIndex();
            if (lastIndex >= categories.size()) lastIndex = 0;
            viewPager.setCurrentItem(lastIndex);
            tabLayout.getTabAt(lastIndex).select();
            pagesLoaded = true;
            hideNoData();
        } else {
            pagesLoaded = false;
        }
    }

    /**
     * Reads the private copy written by downloadData; a missing file or read error shows the
     * no-data text, while parse errors are handled in parseJson.
     */
    private void loadCachedData() {
        File file = new File(activity.getFilesDir(), "bggg.txt");
        if (file.isFile() && file.exists()) {
            try {
                String data = readText(new FileReader(file));
                parseJson(data);
            } catch (IOException e) {
                e.printStackTrace();
                showNoData();
            }
        } else {
            showNoData();
        }
    }

    /**
     * Asynchronous: the method returns at once, and either callback later reaches loadCachedData,
     * so the pages are always filled from the stored file.
     */
    private void downloadData() {
        storage = storageProvider.getReference();
        String path = AppConfig.getInstance().getBackgroundFilePath();
        // An empty configured path falls back to the default object name bgg.txt.
        StorageReference storageRef = storage.child(path.isEmpty() ? "bgg.txt" : path);
        try {
            // Downloading into a temporary file means the stored copy is only replaced inside the
            // success callback, after the whole download has been read.
            final File tempFile = File.createTempFile("bgg", "txt");
            storageRef.getFile(tempFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {
                        String data = readText(new FileReader(tempFile));
                        tempFile.delete();
                        // MODE_PRIVATE overwrites any earlier copy; this is the same file
                        // loadCachedData reads.
                        FileOutputStream outputStream = activity.openFileOutput("bggg.txt", Context.MODE_PRIVATE);
                        outputStream.write(data.getBytes());
                        outputStream.close();
                        // Records today's day of month (1 to 31) so a later visit on the same day
                        // skips the download, then parses the fresh copy.
                        saveCachedDate(Calendar.getInstance().get(Calendar.DATE));
                        loadCachedData();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(TAG, "BackgroundFrag.readFirebaseStorage Failure Exception" + exception.getMessage());
                    tempFile.delete();
                    // After a failure the older stored copy, if present, is still parsed; if it
                    // yields pages, showPages hides the no-data text again.
                    showNoData();
                    loadCachedData();
                }
            });
        } catch (IOException e) {
            // Reached when the temporary file cannot be created; it falls back the same way as a
            // download failure.
            e.printStackTrace();
            Log.d(TAG, "BackgroundFrag.readFirebaseStorage IOException" + e.getMessage());
            showNoData();
            loadCachedData();
        }
    }

    /**
     * Joins lines with their line breaks dropped, which leaves JSON meaning unchanged: the lines
     * {"a": and 1} give {"a":1}. Closes the wrapping reader before returning.
     */
    private String readText(Reader source) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(source);

        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        reader.close();
        return stringBuilder.toString();
    }

    /**
     * Expects total_page, a files object keyed "1" to total_page holding category names, and a
     * details object mapping each name to an array of file names. Example: total_page 2, files
     * {"1":"Floral","2":"Plain"}, details {"Floral":["a.jpg"],"Plain":["b.jpg"]} gives categories
     * [Floral, Plain] and Floral mapped to [Floral/a.jpg].
     */
    private void parseJson(String str) {
        if (str == null || str.isEmpty()) {
            showNoData();
        }
        try {
            try {
                JSONObject jsonObject = new JSONObject(str);

                int totalPages = jsonObject.getInt("total_page");
                categories.clear();

                JSONObject cat = jsonObject.getJSONObject("files");
                int index = 0;
                // Keys are 1-based strings, so index is incremented before each lookup.
                while (index < totalPages) {
                    index++;
                    String value = cat.getString("" + index);
                    categories.add(value);
                }

                imagesByCategory.clear();
                JSONObject details = jsonObject.getJSONObject("details");
                for (String key : categories) {
                    List<String> values = new ArrayList<>();
                    JSONArray array = details.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.getString(i);
                        values.add(key + "/" + item);
                    }
                    imagesByCategory.put(key, values);
                }
                showPages();
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or wrong type resets the stored day to 0, which never equals a day
                // of month, so the next onViewCreated downloads again.
                saveCachedDate(0);
                showNoData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveCachedDate(0);
            showNoData();
        }
    }

    private void showNoData() {
        if (noDataText != null) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.nodataavailable);
        }
    }

    private void hideNoData() {
        if (noDataText != null) {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates pages on demand and drops their state when they go off screen; the count and titles
     * come from the static categories list.
     */
    public static class BackgroundPagerAdapter extends FragmentStatePagerAdapter {

        public BackgroundPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page = new BackgroundGridFragment();
            Bundle args = new Bundle();
            // Stored 1-based; BackgroundGridFragment subtracts 1 to get the category index back.
            args.putInt("posarg", position + 1);
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position);
        }
    }


    /**
     * One category page: shows its images in a grid and, from the fifth page on, a lock overlay
     * until that page is unlocked.
     */
    public static class BackgroundGridFragment extends Fragment {
        private int position = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.suitchildfragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            GridView gridView = view.findViewById(R.id.gridView_suitchild);
            final RelativeLayout lockLayout = view.findViewById(R.id.imageView_layout_suit);
            // Example: posarg 3 gives position 2, the third category.
            position = getArguments().getInt("posarg") - 1;
            String catName = categories.get(position);
            List<String> imagePaths = imagesByCategory.get(catName);

            currentImagePaths = new String[imagePaths.size()];
            for (int index = 0; index < imagePaths.size(); index++) {
                currentImagePaths[index] = imagePaths.get(index);
            }

            gridView.setAdapter(new BackgroundImageAdapter(activity, currentImagePaths));
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CloudBackgroundFragment.listener != null) {
                        // Reads from this grid's own adapter rather than the shared static array,
                        // which later pages may overwrite.
                        String assetPath = ((BackgroundImageAdapter) parent.getAdapter()).getPath(position);
                        listener.onBackgroundSelected(baseUrl, assetPath);
                    }
                }
            });

            // Unlock flags are keyed by page index and default to locked.
            boolean locked = prefs.getBoolean("bglockPos" + position, true);

            // The first four pages are never locked
            if (position < 4) {
                lockLayout.setVisibility(View.GONE);
            } else if (locked) {
                lockLayout.setVisibility(View.VISIBLE);
            } else {
                lockLayout.setVisibility(View.GONE);
            }
            // Tapping the overlay asks the host to show a rewarded video; onDone persists the
            // unlock and hides the overlay.
            lockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) activity).showRewardedVideoDialog(true, new StickersFragment.EditorCallback() {
                        @Override
                        public void onDone() {
                            try {
                                // Posting to the UI thread keeps the view change on the main
                                // thread, whichever thread calls onDone.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("bglockPos" + position, false);
                                        editor.apply();
                                        lockLayout.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Adapts one page's path array to grid cells, loading each image from baseUrl plus its
     * category/file path.
     */
    public static class BackgroundImageAdapter extends BaseAdapter {
        private Context context;
        String[] imagePaths;
        private int thumbWidth, thumbHeight;

        public BackgroundImageAdapter(Context context, String[] path) {
            this.context = context;
            this.imagePaths = path;
            // Thumbnails are 110 by 150 dp, converted to pixels once per adapter.
            thumbWidth = (int) AppUtils.dpToPx(110f);
            thumbHeight = (int) AppUtils.dpToPx(150f);
        }

        public String getPath(int position) {
            return imagePaths[position];
        }

        @Override
        public int getCount() {
            return imagePaths.length;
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
            final ImageView image;
            // Reuses a recycled cell when the grid supplies one; only new cells are inflated.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.suit_fragment_row, null);
            }
            image = convertView.findViewById(R.id.imageview_suit_frag_row);
            try {
                // centerCrop with override decodes each image at thumbnail size; the application
                // context ties the loads to the app rather than to this page.
                RequestOptions options = new RequestOptions().centerCrop().override(thumbWidth, thumbHeight);
                Glide.with(activity.getApplicationContext())
                        .load(baseUrl + imagePaths[position])
                        .apply(options)
                        .into(image);
            } catch (Exception e) {
                Log.d(TAG, "BackgroundFrag.ImageAdapter getViewException" + e.getMessage());
            }

            return convertView;
        }
    }

    /**
     * Day of month of the last successful download; 0 when none is stored or after a parse
     * failure.
     */
    private int getCachedDate() {
        return prefs.getInt("cloudbgreadingdate", 0);
    }

    private void saveCachedDate(int date) {
        prefs.edit().putInt("cloudbgreadingdate", date).apply();
    }

    /**
     * Tab index saved by the page-change listener, 0 by default.
     */
    private int getLastSelectedIndex() {
        return prefs.getInt("lastIndexSelected", 0);
    }

    private void saveLastSelectedIndex(int index) {
        prefs.edit().putInt("lastIndexSelected", index).apply();
    }
}
