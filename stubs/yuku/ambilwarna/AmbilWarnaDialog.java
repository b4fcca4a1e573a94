// Stand-in for the AmbilWarna colour picker dialog (yuku.ambilwarna): an AlertDialog with a
// saturation/value square, a hue bar and a swatch of the chosen colour, starting at the colour
// given; OK calls the listener's onOk with the colour, Cancel (or back) its onCancel.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialog dialog, int color);

        void onCancel(AmbilWarnaDialog dialog);
    }

    private final OnAmbilWarnaListener listener;
    private final AlertDialog dialog;
    private final View swatch;
    private final int alpha;
    private final float[] hsv = new float[3];
    private int color;

    public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
        this.listener = listener;
        this.color = color;
        this.alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new PickerView(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(240 * density)));
        swatch = new View(context);
        swatch.setBackgroundColor(color);
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(40 * density));
        swatchParams.topMargin = pad / 2;
        root.addView(swatch, swatchParams);

        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (AmbilWarnaDialog.this.listener != null) {
                            AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, AmbilWarnaDialog.this.color);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancelled();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    private void cancelled() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private void pick() {
        color = Color.HSVToColor(alpha, hsv);
        swatch.setBackgroundColor(color);
    }

    /** Saturation (left to right) / value (top to bottom) square over a hue bar. */
    private class PickerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF square = new RectF();
        private final RectF hueBar = new RectF();
        private final float gap;
        private boolean draggingHue;

        PickerView(Context context) {
            super(context);
            gap = 12 * context.getResources().getDisplayMetrics().density;
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(gap / 4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float barHeight = Math.max(gap * 2, h / 6f);
            square.set(0, 0, w, h - barHeight - gap);
            hueBar.set(0, h - barHeight, w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int hueColor = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
            Shader sat = new LinearGradient(square.left, 0, square.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
            Shader val = new LinearGradient(0, square.top, 0, square.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(square, paint);

            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[] { i * 60f % 360f, 1f, 1f });
            }
            paint.setShader(new LinearGradient(hueBar.left, 0, hueBar.right, 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(hueBar, paint);
            paint.setShader(null);

            marker.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(square.left + hsv[1] * square.width(), square.top + (1f - hsv[2]) * square.height(), gap / 2, marker);
            marker.setColor(Color.BLACK);
            float hx = hueBar.left + hsv[0] / 360f * hueBar.width();
            canvas.drawLine(hx, hueBar.top, hx, hueBar.bottom, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                draggingHue = y >= hueBar.top - gap / 2;
            }
            if (draggingHue) {
                hsv[0] = Math.min(359.99f, Math.max(0f, (x - hueBar.left) / hueBar.width() * 360f));
            } else {
                hsv[1] = Math.min(1f, Math.max(0f, (x - square.left) / square.width()));
                hsv[2] = Math.min(1f, Math.max(0f, 1f - (y - square.top) / square.height()));
            }
            pick();
            invalidate();
            return true;
        }
    }
}
