/*
 * Builds a layered photo editor: a background layer, a source image, a movable input bitmap and a
 * shared sticker layer. Input bitmaps are copied into suitBitmap and placed with the shared
 * matrix. onTouch then edits that same matrix, so drags, pinches and rotations start from wherever
 * the last input placed the image. A hint dialog is shown on each input until the user picks its
 * don't-show-again button, which stores a flag in preferences. The view also sets the static
 * StickerLayer.topView, brings it to the front and clears sticker selection on each touch-down
 * there.
 */
package com.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbeto.lasso.FreehandCropView;
import com.velrenix.ads.AppUtils;
import com.lanbetec.util.BitmapDecoder;
import com.menwedding.photosuit.R;
import com.elrivik.StickerLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SuitView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Kept so init can reach the preferences and the layout inflater.
     */
    private Context context;
    private FrameLayout mainView;
    private ImageView suitSrcView;
    private ImageView suitBgView;
    private ImageView imgBgView;
    private StickerView stickerView;
    /**
     * Built once in init and shown by both input setters while the preference flag is unset.
     */
    AlertDialog hintDialog;
    private SharedPreferences prefs;
    /**
     * Preference file and boolean key; once the key is true, the hint dialog is no longer shown.
     */
    private String prefsName = "hintDPrefN";
    private String dontShowAgainKey = "dontshowagain";

    public SuitView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SuitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        prefs = context.getSharedPreferences(prefsName, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.suit_view, this, true);
        mainView = (FrameLayout) view.findViewById(R.id.main_suit_view);
        suitSrcView = (ImageView) view.findViewById(R.id.suit_src);
        suitBgView = (ImageView) view.findViewById(R.id.suit_bg);
        imgBgView = (ImageView) view.findViewById(R.id.img_bg);
        // Only the input-bitmap layer receives the drag, pinch and rotate gestures handled by
        // onTouch.
        suitBgView.setOnTouchListener(this);

        stickerView = (StickerView) view.findViewById(R.id.sticker_view_bear);
        // topView is a static field, so each SuitView that inflates replaces it and the last one
        // created owns it. Returning false leaves the touch free for other handlers after
        // deselection.
        StickerLayer.topView = (RelativeLayout) view.findViewById(R.id.sticker_topView);
        StickerLayer.topView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    StickerLayer.deselectAll();
                }
                return false;
            }
        });
        // Raised above its siblings so the sticker layer draws on top and gets touches first.
        StickerLayer.topView.bringToFront();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.hintDialogTitle);
        builder.setCancelable(true);
        builder.setMessage(R.string.hintDialogMessage);
        builder.setPositiveButton(R.string.okk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton(R.string.dontShowAgain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes the flag synchronously. The dialog closes anyway, since
                // AlertDialog buttons dismiss it by default.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(dontShowAgainKey, true);
                editor.commit();
            }
        });
        hintDialog = builder.create();
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    /**
     * The hint check runs before the null check, so even a null bitmap shows the hint. The input
     * is copied to a mutable ARGB_8888 bitmap and the matrix is reset, discarding earlier
     * gestures. It is centred horizontally and shifted up by the smallest posY among the freehand
     * points, so the topmost point lands at the view's top. Example: view 1080 wide, bitmap 400
     * wide, smallest posY 120 gives a translation of (340, -120).
     */
    public void setSuitInputBitmapOnWelbeTo(Bitmap bitmap) {

        if (!prefs.getBoolean(dontShowAgainKey, false)) {
            hintDialog.show();
        }
        if (bitmap == null) {
            return;
        }
        if (suitBitmap != null )suitBitmap.isRecycled();
        suitBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (suitBitmap != null) {
            matrix.reset();
            if (FreehandCropView.points != null && !FreehandCropView.points.isEmpty() && FreehandCropView.points.get(0) != null) {
                try {
                    // getWidth() is 0 before layout, which would put the bitmap half off the left
                    // edge.
                    int bm_left_x = (this.getWidth() / 2) - (suitBitmap.getWidth() / 2);
                    // -1 only comes back for an empty list, which the condition above rules out.
                    int index = findMinFeatureIndex();
                    int diffY = (int) FreehandCropView.points.get(index).posY;
                    matrix.postTranslate(bm_left_x, -diffY);
                } catch (Exception e) {
                    // Used when the point lookup throws, for example on a null point.
                    matrix.postTranslate(this.getWidth() / 2 - suitBitmap.getWidth() / 2, 100 - suitBitmap.getHeight() / 2);
                }
            } else {
                // Without points, the bitmap's centre sits 100 px from the top: a 400 px tall
                // bitmap is translated up by 100.
                matrix.postTranslate(this.getWidth() / 2 - suitBitmap.getWidth() / 2, 100 - suitBitmap.getHeight() / 2);
            }
            suitBgView.setImageMatrix(matrix);
            suitBgView.setImageBitmap(suitBitmap);
        }
        if (bitmap != null )bitmap.isRecycled();
    }

    /**
     * The mutable copy shown in suitBgView; flipSuit replaces it.
     */
    public Bitmap suitBitmap;

    /**
     * Unlike the other input setter, null or recycled input returns before the hint dialog. The
     * copy keeps the source config, or ARGB_8888 when getConfig() is null. It is then centred
     * horizontally with its top at 0, after a matrix reset.
     */
    public void setSuitInputBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (!prefs.getBoolean(dontShowAgainKey, false)) {
            hintDialog.show();
        }
        if (bitmap == null) {
            return;
        }
        if (suitBitmap != null )suitBitmap.isRecycled();
        Bitmap.Config config = bitmap.getConfig() == null ?  Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        suitBitmap = bitmap.copy(config, true);
        if (suitBitmap != null) {
            matrix.reset();
            matrix.postTranslate(this.getWidth() / 2 - suitBitmap.getWidth() / 2, 0);
            suitBgView.setImageMatrix(matrix);
            suitBgView.setImageBitmap(suitBitmap);
        }
    }

    /**
     * The bitmap arrives later through AppUtils' callback and goes to the Bitmap overload, which
     * drops null or recycled results.
     */
    public void setSuitViewBackGround(String bgFile) {
        AppUtils.loadBitmap(bgFile, new AppUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                setSuitViewBackGround(bitmap);
            }
        });

    }

    public void setSuitViewBackGround(Bitmap bg) {
        if (bg == null || bg.isRecycled())
            return;
        setSuitViewBackGround(new BitmapDrawable(getResources(), bg));
    }

    public void setSuitViewBackGround(int color) {
        setSuitViewBackGround(new ColorDrawable(color));
    }

    public void setSuitViewBackGround(Drawable bg) {
        recycleDrawableBitmap(imgBgView);
        // Every background overload ends here. The drawable becomes the view's background, so it
        // stretches to the view's bounds.
        imgBgView.setBackground(bg);
    }

    private void recycleDrawableBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) bitmap.isRecycled();
        }
    }

    public void loadBackground(String path) {

        try {
            Glide.with(getContext().getApplicationContext()).asBitmap().load("file:///android_asset/" + path).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    setSourceBitmap(resource);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given bitmap itself, with no copy, and ignores null or recycled input.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (originalBitmap != null )originalBitmap.isRecycled();
        originalBitmap = bitmap;
        if (originalBitmap != null) {
            suitSrcView.setImageBitmap(originalBitmap);
        }
    }

    public Bitmap originalBitmap;

    /**
     * The field takes the flip result before the check, so when that result is unusable the view
     * keeps its old image. The matrix is untouched, so the image keeps its position and scale.
     */
    public void flipSuit() {
        suitBitmap = BitmapDecoder.getInstance().flip(suitBitmap, BitmapDecoder.FLIP_HORIZONTAL, true);
        if (suitBitmap == null || suitBitmap.isRecycled()) return;
        suitBgView.setImageBitmap(suitBitmap);
    }

    public View getView() {
        return mainView;
    }

    /**
     * savedMatrix snapshots matrix at gesture start; each move rebuilds matrix from it, so deltas
     * replace one another instead of piling up.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN/UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when the fingers are over 10 px apart, keeping the later scale
                // division away from near-zero spacing. Otherwise the mode stays DRAG from the
                // first finger.
                startSpacing = spacing(event);
                if (startSpacing > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    touchMode = ZOOM;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = rotation(event);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the remaining finger does nothing until a
                // new ACTION_DOWN.
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    matrix.set(savedMatrix);
                    // Example: down at (100,200), now at (130,180) gives a (30,-20) shift on top
                    // of the snapshot.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == ZOOM) {
                    float currentSpacing = spacing(event);
                    if (currentSpacing > 10f) {
                        matrix.set(savedMatrix);
                        // Example: 200 px apart at pointer-down and 300 now gives a 1.5 scale
                        // about the midpoint saved then.
                        float scale = currentSpacing / startSpacing;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        // The angle is the total change since pointer-down, e.g. 10° then 40°
                        // rotates by 30°, around the current midpoint.
                        currentAngle = rotation(event);
                        float angle = currentAngle - startAngle;
                        midPoint(midPoint, event);
                        matrix.postRotate(angle, midPoint.x, midPoint.y);
                    }
                }
                break;
            default:
                break;
        }
        // The matrix is pushed on every event. Returning true consumes the DOWN, so the following
        // MOVE events reach this listener.
        suitBgView.setImageMatrix(matrix);
        return true;
    }

    /**
     * Distance between the first two pointers; callers need at least two pointers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees within (-180, 180].
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float startSpacing = 1f;
    private float startAngle = 0f;
    private float currentAngle = 0f;
    private float[] pointerCoords = null;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Holds NONE, DRAG or ZOOM; set on down and pointer-down events and read on moves.
     */
    private int touchMode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Collects each point's posY and returns the index of the smallest, i.e. the topmost point in
     * screen coordinates.
     */
    private int findMinFeatureIndex() {
        List<Float> value = new ArrayList<>();
        for (int i = 0; i < FreehandCropView.points.size(); i++) {
            value.add(FreehandCropView.points.get(i).posY);
        }
        int index = indexOfMin(value);
        return index;
    }

    /**
     * Strict less-than keeps the first minimum on ties: [5, 2, 7, 2] returns 1. An empty list
     * returns -1.
     */
    public static <T extends Comparable<T>> int indexOfMin(List<T> values) {
        if (values.isEmpty())
            return -1;
        ListIterator<T> iter = values.listIterator();
        T min = iter.next();
        int minIndex = iter.previousIndex();
        while (iter.hasNext()) {
            T next = iter.next();
            if (next.compareTo(min) < 0) {
                minIndex = iter.previousIndex();
                min = next;
            }
        }
        return minIndex;
    }

    /**
     * suitH is taken as dp. The side margins use suitH / 4 in integer division before the float
     * conversion, so 10 gives 2 dp, not 2.5. At density 3 that is a 30 px top margin and 6 px
     * sides.
     */
    public void setSuitHeight(int suitH) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) suitSrcView.getLayoutParams();
        params.topMargin = (int) (suitH * getResources().getDisplayMetrics().density) ;
        float sh = suitH / 4;
        params.leftMargin = (int) (sh * getResources().getDisplayMetrics().density);
        params.rightMargin = (int) (sh * getResources().getDisplayMetrics().density);
        suitSrcView.setLayoutParams(params);
        invalidate();
    }
}
