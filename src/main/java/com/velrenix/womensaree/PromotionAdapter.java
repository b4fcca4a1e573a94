/*
 * Feeds a list of AppUtils.AppInfo promotions into an AdapterView, one grid item per entry,
 * showing that entry's icon and name. getView reuses recycled rows through a ViewHolder stored as
 * the row's tag, and it restarts a shake animation on every bind.
 */
package com.velrenix.womensaree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrenix.ads.AppUtils;
import com.menwedding.photosuit.R;

import java.util.List;
import java.util.Random;

public class PromotionAdapter extends BaseAdapter {
    private Context context;
    private List<AppUtils.AppInfo> promotions;
    private Animation shakeAnimation;
    private Animation zoomIn100Animation;
    private Animation zoomIn500Animation;
    private Random random = new Random();

    @Override
    public Object getItem(int position)
    {
        return getPromotion(position);
    }

    public PromotionAdapter(Context context, List<AppUtils.AppInfo> promotions)
    {
        this.context = context;
        this.promotions = promotions;
        this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        this.zoomIn100Animation = AnimationUtils.loadAnimation(context, R.anim.zoomin_100);
        this.zoomIn500Animation = AnimationUtils.loadAnimation(context, R.anim.zoomin_500);
    }

    @Override
    public int getCount()
    {
        return promotions.size();
    }

    public AppUtils.AppInfo getPromotion(int position)
    {
        return promotions.get(position);
    }

    @Override
    public long getItemId(int index)
    {
        // The ID is the position shifted by the list size plus one, so with 5 promotions position
        // 2 gives 8.
        return index+promotions.size()+1L;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PromotionAdapter.ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up, and a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null)
        {
            convertView = inflater.inflate(
                    R.layout.gridview_item_fromotion, null);
            holder = new PromotionAdapter.ViewHolder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.text_view_prom);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.image_view);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PromotionAdapter.ViewHolder) convertView
                    .getTag();
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

        // Clearing first drops any animation still attached to a recycled row before the new shake
        // is attached and started.
        convertView.clearAnimation();

        convertView.setAnimation(animation);
        animation.start();

        AppUtils.loadImage(promotions.get(index).iconUrl, holder.imageView);
        // The empty-string prefix turns the name into text, so a null name shows as "null".
        holder.textView.setText("" + promotions.get(index).name);

        return convertView;
    }

    /**
     * Holds the row's text and image views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    public boolean hasStableIds()
    {
        return true;
    }
}
