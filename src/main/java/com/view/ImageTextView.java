/*
 * A clickable tile that pairs an image with a text label, inflated into this frame with a selector
 * background. Callers fill it from resource ids, a name, a bitmap, a drawable, a resource id alone
 * or an asset path. The image-only setters hide the label: INVISIBLE keeps its space, GONE removes
 * it. Selection swaps the selector background for the theme's primary colour and restores it on
 * deselection.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenix.ads.AppUtils;
import com.menwedding.photosuit.R;

import java.io.InputStream;

public class ImageTextView extends FrameLayout {
    /**
     * Used only as the tag for the debug log in loadAsset.
     */
    private static final String TAG = "com.view.a";
    private ImageView imageView;
    private TextView textView;
    public ImageTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with attachToRoot true puts the layout inside this frame. The two findViewById
     * calls therefore search this view's own children, which must include both ids.
     */
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.imageview_textview,this,true);
        imageView = (ImageView) view.findViewById(R.id.imageview);
        textView = (TextView) view.findViewById(R.id.textview);
        setBackgroundResource(R.drawable.btn_selector);
    }

    public void setImageAndText(int imgId , int txtId){
        imageView.setImageResource(imgId);
        textView.setText(txtId);
    }

    public void setName(String name){
        textView.setVisibility(VISIBLE);
        textView.setText(name);
    }

    public void setData(Bitmap bitmap){
        textView.setVisibility(INVISIBLE);
        // CENTER_CROP fills the whole tile and trims the overflow, so a bitmap set here is never
        // letterboxed.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
    }
    public void setData(Drawable bitmap){
        textView.setVisibility(INVISIBLE);
        imageView.setImageDrawable(bitmap);
    }

    /**
     * Decodes the asset at full size first. Wider than 250 px, it is rescaled to 150 px wide with
     * the aspect kept, e.g. 500x300 gives ratio 0.6 and a 150x90 result, and the full-size
     * original is recycled after the copy is shown. Any failure is logged and shown as a long
     * toast, and the text is still applied afterwards. The label's visibility is left as it was.
     */
    public void loadAsset(String localFile,String txt){
        try {
            InputStream in = getContext().getAssets().open(localFile);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if( bitmap.getWidth() > 250 ){
                float ratio = bitmap.getHeight() / (bitmap.getWidth() * 1.0f);
                Bitmap resize = Bitmap.createScaledBitmap(bitmap,150, (int)(150 * ratio),true);
                imageView.setImageBitmap(resize);
                bitmap.recycle();
            }else {
                imageView.setImageBitmap(bitmap);
            }
        }catch (Exception e){
            Log.d(TAG, "setData: "+e.getMessage());
            Toast.makeText(getContext(),""+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        textView.setText(txt);
    }

    /**
     * Hides the label entirely and loads the asset with empty text.
     */
    public void setData(String localFile) {
        textView.setVisibility(GONE);
        loadAsset(localFile,"");
    }

    public void setData(int selectorResId) {
        textView.setVisibility(GONE);
        imageView.setImageResource(selectorResId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if( selected ){
            // colorPrimary is resolved from the current theme each time, so the selected colour
            // follows the context's theme.
            setBackgroundColor(AppUtils.resolveThemeColor(getContext(),R.attr.colorPrimary));
        }else{
            setBackgroundResource(R.drawable.btn_selector);
        }
    }
}
