/*
 * Lets the user crop the bitmap held in BitmapHolder. The bitmap is loaded into the crop view when
 * the screen opens. The done button writes the cropped image back into the same holder and
 * finishes with RESULT_OK. The back control and the system back key finish with RESULT_CANCELED
 * and leave the holder as it was, so callers must fill BitmapHolder before starting this screen.
 */
package com.beldarex;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrenix.ads.AdManager;
import com.velrenix.womensaree.activity.BaseActivity;
import com.quanozo.BitmapHolder;
import com.menwedding.photosuit.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SquareCropActivity extends BaseActivity {

	private CropImageView	cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_crop_activity);
		AdManager.showBanner(this,(LinearLayout) findViewById(R.id.adConatiner));
		RelativeLayout back=(RelativeLayout) findViewById(R.id.back_filter_activity);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		RelativeLayout done=(RelativeLayout) findViewById(R.id.done_filter_activity);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cropView is assigned further down in onCreate, and clicks only arrive after
				// onCreate has set it.
				BitmapHolder.getInstance().setBitmap(cropView.getCroppedImage());
				setResult(RESULT_OK);
				finish();
				
				
			}
		});
		
		cropView=(CropImageView) findViewById(R.id.cropImageView);
		cropView.setImageBitmap(BitmapHolder.getInstance().getBitmap());
		
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	};

	

}
