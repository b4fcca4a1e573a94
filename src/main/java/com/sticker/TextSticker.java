/*
 * Measures and draws multi-line text with one paint; getWidth and getHeight are recomputed from
 * the current text on every call, so Sticker's bounds, hit test and flip centre follow each
 * setText.
 */
package com.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * A sticker showing a text, one line per line break, drawn with its own paint. Its size follows
 * the text, with a small padding around it.
 */
public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(32 * density);
        paint.setColor(Color.BLACK);
        padding = Math.round(8 * density);
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    private String[] getLines() {
        // Limit -1 keeps trailing empty lines, so "a\n" counts as two lines and adds a blank
        // line's height.
        return text.split("\n", -1);
    }

    private float getLineHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        prepareCanvas(canvas);
        // Ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding.
        float baseline = padding - paint.getFontMetrics().ascent;
        for (String line : getLines()) {
            canvas.drawText(line, padding, baseline, paint);
            baseline += getLineHeight();
        }
        canvas.restore();
    }

    @Override
    public int getWidth() {
        float widest = 0;
        for (String line : getLines()) {
            widest = Math.max(widest, paint.measureText(line));
        }
        // Rounding up avoids clipping: widest 100.2 px with padding 16 gives 101 + 32 = 133.
        return (int) Math.ceil(widest) + 2 * padding;
    }

    @Override
    public int getHeight() {
        // Null text was stored as "", which still splits into one line, so the height is never
        // just the padding.
        return (int) Math.ceil(getLines().length * getLineHeight()) + 2 * padding;
    }
}
