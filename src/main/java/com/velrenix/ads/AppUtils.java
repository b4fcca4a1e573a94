/*
 * Holds process-wide static state and helpers. init caches the display metrics, screen size,
 * status-bar height and the banner flag, and must run before dpToPx returns density-scaled values.
 * loadApps fetches a promotion list as JSON through the app's Volley queue, keeps the parsed
 * entries in the static list and passes that list to the callback, and later calls reuse the
 * cached list. loadImage and loadBitmap fetch images through the shared Volley ImageLoader, and
 * the remaining methods tint button or seek bar drawables with theme colors and read one private
 * SharedPreferences file.
 */
package com.velrenix.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velrenix.womensaree.MyApp;
import com.menwedding.photosuit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    public static boolean enabled = true;
    public static boolean bannerEnabled;
    public static Context appContext;
    public static int statusBarHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static int activityStartCount = 0;
    private static final String TAG = "b";
    private static DisplayMetrics displayMetrics;
    /**
     * Shared cache for loadApps: any entry in it means the list is already loaded.
     */
    static List<AppInfo> apps = new ArrayList<>();

    public static void init(Context context) {
        appContext = context;
        displayMetrics = appContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimen lookup returns 0 when it is not found, and then a fixed 25 raw pixels
        // is used.
        statusBarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 25;
        bannerEnabled = isBannerEnabled(context);
    }

    public static void loadApps(final Context context, final AppListCallback callback) {
        // A cached list is handed back at once, inside this call; otherwise the callback runs
        // later from the Volley response.
        if (apps.size() >= 1) {
            if (callback != null)
                callback.onAppsLoaded(apps);
            return;
        }

        // Both the success and the error listener call hide() on this dialog.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.getInstance().getAppPromotionUrl(), (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        progressDialog.hide();
                        try {
                            // Parsing json object response
                            boolean status = response.getBoolean("status");
                            // When status is false the cache stays as it was and the callback is
                            // never called.
                            if (status) {
                                JSONArray jsonArray = (JSONArray) response.get("applist");
                                if (jsonArray != null) {
                                    // Cleared only after a successful parse starts; a failure
                                    // part-way clears it again below.
                                    apps.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject app = jsonArray.getJSONObject(i);
                                        if (app != null) {
                                            String title = app.getString("name");
                                            String packageName = app.getString("package_name");
                                            String redUrl = app.getString("redirect_url");
                                            String imageUrl = app.getString("app_icon_url");
                                            // Skips the entry for this app's own package; with
                                            // three entries where one matches, two are kept.
                                            if (!packageName.equals(context.getPackageName() + "")) {
                                                // Arguments follow the constructor order (package,
                                                // redirect, name, icon), which is not the order the
                                                // keys were read.
                                                apps.add(new AppInfo(packageName, redUrl, title
                                                        , imageUrl));
                                            }

                                        }
                                    }
                                    // If every entry was filtered out the callback is not called,
                                    // and the empty cache makes the next call fetch again.
                                    if (apps != null && apps.size() > 0 && callback != null)
                                        callback.onAppsLoaded(apps);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing key in any entry aborts the whole parse and shows a
                            // toast; no partial list is kept, so a later call fetches again.
                            apps.clear();
                            Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the cache untouched and never calls the callback.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressDialog.hide();
            }
        });

        // Volley delivers both listeners on the main thread, so touching the dialog and the toast
        // there is allowed.
        MyApp.getInstance().addToRequestQueue(jsonreq, "promotional_url");
    }

    static String getTag() {
        return TAG;
    }

    public static void loadImage(String imageUrl, final ImageView targetView) {
        // Only spaces are escaped: "my icon.png" becomes "my%20icon.png", and other characters
        // pass through unchanged.
        imageUrl = imageUrl.replaceAll(" ", "%20");
        MyApp.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(getTag(), "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Volley's ImageLoader may first call onResponse with a null bitmap while the
                // request is still pending, then again with the image; this check skips the empty
                // call.
                if (response.getBitmap() != null) {
                    targetView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    public static void loadBitmap(String imageUrl, final BitmapCallback callback) {
        imageUrl = imageUrl.replaceAll(" ", "%20");
        MyApp.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(getTag(), "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Both a null bitmap and a missing callback are ignored, so the callback only ever
                // receives a decoded image.
                if (response.getBitmap() != null && callback != null) {
                    callback.onBitmapLoaded(response.getBitmap());
                }
            }
        });
    }

    /**
     * Returns typedValue.data, which holds the color when the attribute resolves to one; when it
     * does not resolve, the new TypedValue's default 0 is returned.
     */
    public static int resolveThemeColor(Context context, int colorAttribute) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(colorAttribute, typedValue, true);
        return typedValue.data;
    }

    public static float dpToPx(float valueInDp) {
        // Before init, a fixed factor of 2 is used: 8 dp gives 16. With metrics at density 3.0, 8
        // dp gives 24.
        if (appContext == null)
            return valueInDp * 2;

        if (displayMetrics == null)
            displayMetrics = appContext.getResources().getDisplayMetrics();

        try {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, displayMetrics);
        } catch (Exception e) {
            return valueInDp;
        }
    }

    public static void tintSeekBar(SeekBar seekBar) {
        // SeekBar.getThumb needs API 16, so older devices keep the untinted thumb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

        Drawable drawable = seekBar.getThumb();
        if (drawable != null) {
            drawable.setColorFilter(resolveThemeColor(seekBar.getContext(), R.attr.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            seekBar.setThumb(drawable);
        }
    }

    public static void tintButton(ImageButton button, int drawableId) {
        int tintColor = resolveThemeColor(button.getContext(), R.attr.color);
        tintButtonWithColor(button, drawableId, tintColor);
    }

    public static void tintButtonWithColor(ImageButton button, int drawableId, int tintColor) {
        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(button.getContext(), drawableId);
        // mutate() gives this button its own drawable state, so the color filter does not spread
        // to other users of the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        button.setImageDrawable(drawable);
        button.setBackgroundResource(R.drawable.btn_selector);
    }

    public static void setupStateButton(ImageButton button, int drawableId) {
        int tintColor = resolveThemeColor(button.getContext(), R.attr.colorPrimaryDark);

        // Two separately mutated copies are needed so that only d2 carries the tint.
        Drawable d1 = android.support.v4.content.ContextCompat.getDrawable(button.getContext(), drawableId);
        d1 = d1.mutate();

        Drawable d2 = android.support.v4.content.ContextCompat.getDrawable(button.getContext(), drawableId);
        d2 = d2.mutate();
        d2.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        StateListDrawable stateDrawable = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so the wildcard must come last as the
        // default; a selected or pressed button shows the tinted copy.
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, d2);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, d2);
        stateDrawable.addState(StateSet.WILD_CARD, d1);

        button.setImageDrawable(stateDrawable);
        button.setBackgroundResource(R.drawable.btn_selector);
    }

    public static SharedPreferences getPrefs(Context context) {
        // Every preference read by this class lives in this one private file.
        return context.getSharedPreferences("fmpssp", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean isBannerEnabled(Context context) {
        return getPrefs(context)
                .getBoolean("mobfoxbannerst", false);
    }

    public interface AppListCallback {
        void onAppsLoaded(List<AppInfo> list);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Plain holder for one promoted app as parsed by loadApps.
     */
    public static class AppInfo {
        public String packageName;
        public String redirectUrl;
        public String name;
        public String iconUrl;

        public AppInfo(String packageName, String redirectUrl, String name, String iconUrl) {
            this.packageName = packageName;
            this.redirectUrl = redirectUrl;
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }

}
