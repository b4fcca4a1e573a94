/*
 * Fills a RelativeLayout with a grid of promoted apps loaded through AppUtils and opens a store
 * link when one is tapped. Setup reads an optional source attribute, inflates the layout and keeps
 * it invisible until the app-list callback delivers at least one entry. The callback shuffles the
 * list and binds it to the grid. A click builds a referral URL from the app name and source label
 * and hands it to StoreLinkTask.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrenix.ads.AppUtils;
import com.velrenix.ads.StoreLinkTask;
import com.velrenix.womensaree.PromotionAdapter;
import com.menwedding.photosuit.R;

import java.util.Collections;
import java.util.List;

public class AdsArea extends RelativeLayout {
    
	
	/**
	 * Read at click time through getSourceName; stays 0 when the view is built from code or the
	 * attribute is absent.
	 */
	private int sourceType = 0;

	public AdsArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(attrs);
		
	}

	public AdsArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(attrs);
		
	}
	public AdsArea(Context context) {
		super(context);
		setupView(null);
	}
	

	  private void setupView(AttributeSet attrs) {
		  if(attrs != null) {
		    TypedArray a = getContext().obtainStyledAttributes(attrs, com.promo.res.R.styleable.AdsArea, 0, 0);
		    
		    // Index 0 is the styleable's first attribute, with 0 as the fallback.
		    sourceType = a.getInt(0, 0);
		    
		    
		    // Must follow the reads, since a recycled TypedArray must not be used again.
		    a.recycle();
		  }
		  
		  

		  LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE ); 
		  final View adsView = layoutInflater.inflate(R.layout.adsareaview,this, true);
		  // INVISIBLE still reserves layout space, so an empty app list leaves a blank area.
		  adsView.setVisibility(View.INVISIBLE);
		  
		  AppUtils.loadApps(getContext(), new AppUtils.AppListCallback() {
				
				@Override
				public void onAppsLoaded(final List<AppUtils.AppInfo> apps) {
					
					if(AdsArea.this.getContext() != null) {
						if(apps.size() == 0) {
							Toast.makeText(AdsArea.this.getContext(), "0", Toast.LENGTH_SHORT).show();
							return;
						} else {
							adsView.setVisibility(View.VISIBLE);
						}
						
						
						// The order changes on each load, and the click handler looks up this same
						// shuffled list by position.
						Collections.shuffle(apps);
						
						GridView promotionGridView = (GridView)adsView.findViewById(R.id.promotional_gridview);
						promotionGridView.setAdapter(new PromotionAdapter(AdsArea.this.getContext(), apps));
						
						
						promotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				          		        	
				    
				        	
				        	// With sourceType 1, the app name is followed directly by
				        	// "from_share_activity", with no separator between them.
				        	String source = getContext().getString(R.string.app_name) + getSourceName(sourceType);
				        	
				        	// Store link of the chosen app with referral tracking parameters
				        	String url = apps.get(position).redirectUrl + "&referrer=utm_source%3D" + source + "%26utm_medium%3Dicon%26utm_content%3D" + source;
				        	
				        	(new StoreLinkTask(getContext())).execute(new String[]{url});
				        	
				        }
				    });
					}
				}
			});
		  
		  
		  
		  
	  }
	  
	  /**
	   * Any value other than 0 or 1 yields "unknown".
	   */
	  public String getSourceName(int sourceType) {
		  switch(sourceType) {
		  case 0:
			  return "form main activity";
		  case 1:
			  return "from_share_activity";
		  }
		  return "unknown";
	  }

	  

	
	

}
