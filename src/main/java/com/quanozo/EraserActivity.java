/*
 * Hosts the erase and repair screen. It takes the source and suit bitmaps from EraserState, waits
 * for mainLayout to be measured, then scales the image to fit and adds an EraserView that does the
 * actual editing. Tabs switch that view between magic, erase, repair and zoom modes, and seek bars
 * feed it the magic threshold, brush size and offset distance. The undo, redo and reset buttons
 * call into the view and then show its canUndo and canRedo flags through each button's enabled
 * state and alpha. OK stores the view's result bitmap in BitmapHolder and finishes with RESULT_OK;
 * cancel finishes with RESULT_CANCELED.
 */
package com.quanozo;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenix.ads.AdManager;
import com.velrenix.womensaree.activity.BaseActivity;
import com.menwedding.photosuit.R;

public class EraserActivity extends BaseActivity {

    /**
     * Stays null until the runnable posted in setupEditor creates it after layout. The button
     * handlers, the tab listeners and resetThreshold all call into it, so they depend on that
     * runnable having run.
     */
    EraserView eraserView;
    Bitmap suitBitmap;
    /**
     * Starts as the bitmap from EraserState and is replaced in setupEditor by a copy scaled to the
     * view's size. onDestroy recycles whichever bitmap the field holds at that point.
     */
    Bitmap originalBitmap;
    private ImageButton cancelButton, okButton;
    private RelativeLayout mainLayout, headerLayout;
    private TextView autoEraseIndicator, eraseBrushSizeText;
    private ImageView resetButton, redoButton, undoButton, suitVisibilityButton;
    private SeekBar autoEraseSeekBar, eraseSeekBar;
    private LinearLayout bottomSeekbarContainer, magicHelperContainer, eraseHelperContainer;
    /**
     * Defaults to false, so the first tap on the suit visibility button passes true to the view.
     */
    private boolean suitVisible;
    double density;
    private TabLayout tabLayout;
    /**
     * scaledWidth is the image width after fitting, containerHeight is the measured height of
     * mainLayout, viewHeight is the height given to EraserView (always equal to containerHeight),
     * and screenWidth is the display width in pixels.
     */
    int scaledWidth = 0, containerHeight = 0, viewHeight, screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_eraser);
        originalBitmap = EraserState.originalBitmap;
        suitBitmap = EraserState.suitBitmap;
        // Must run before setupLayoutListener and setupButtons, because both use the
        // views looked up here.
        bindViews();
        // Editor creation waits here until mainLayout has a real measured height, because
        // setupEditor sizes everything from that height.
        setupLayoutListener();
        setupButtons();

        LinearLayout adlayout = findViewById(R.id.adConatiner);
        AdManager.showBanner(this, adlayout);
    }

    /**
     * Binds the views and starts undo and redo as disabled, since nothing
     * has been edited yet.
     */
    public void bindViews() {
        headerLayout = findViewById(R.id.header);
        cancelButton = findViewById(R.id.btn_cancle);
        okButton = findViewById(R.id.btn_okk);
        mainLayout = findViewById(R.id.mainLayout);
        bottomSeekbarContainer = findViewById(R.id.bottom_seekbar_container);
        magicHelperContainer = findViewById(R.id.magic_btn_helper_container);
        autoEraseIndicator = findViewById(R.id.auto_erase_indicator);
        autoEraseSeekBar = findViewById(R.id.autoErase_SeekBar);
        eraseHelperContainer = findViewById(R.id.erase_btn_helper_container);
        eraseBrushSizeText = findViewById(R.id.eraseBrushSize);
        eraseSeekBar = findViewById(R.id.eraseSeekBar);
        undoButton = findViewById((R.id.btn_undo));
        redoButton = findViewById(R.id.btn_redo);
        resetButton = findViewById(R.id.btn_reset);
        suitVisibilityButton = findViewById(R.id.btn_suitvisibilty);
        tabLayout = findViewById(R.id.simpleTabLayout);

        undoButton.setEnabled(false);
        undoButton.setAlpha(0.3f);
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.3f);
    }

    /**
     * Builds four tabs whose positions 0 to 3 are the cases onTabSelected switches on, and wires
     * the offset, brush and threshold seek bars to the view. It only runs from setupEditor's
     * runnable, after eraserView exists, because every listener here calls into it. If anything in
     * the try block throws, the exception is printed and the rest of the block is skipped.
     */
    private void setupTabs() {

        try {
            TabLayout.Tab magicTab = tabLayout.newTab();
            magicTab.setText(getResources().getString(R.string.text_magic));
            magicTab.setIcon(R.drawable.auto);
            tabLayout.addTab(magicTab);
            // The first tab is selected before the listener is attached, so no callback fires;
            // that is why the mode is set directly a few lines below.
            magicTab.select();

            TabLayout.Tab eraseTab = tabLayout.newTab();
            eraseTab.setText(getString(R.string.text_erase));
            eraseTab.setIcon(R.drawable.erase);
            tabLayout.addTab(eraseTab);

            TabLayout.Tab repairTab = tabLayout.newTab();
            repairTab.setText(getString(R.string.text_repair));
            repairTab.setIcon(R.drawable.repair);
            tabLayout.addTab(repairTab);

            TabLayout.Tab zoomInTab = tabLayout.newTab();
            zoomInTab.setText(getString(R.string.text_zoom));
            zoomInTab.setIcon(R.drawable.zoom);
            tabLayout.addTab(zoomInTab);

            eraserView.setMode(EraserView.MODE_MAGIC);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {
                        case 0:
                            eraserView.setMode(EraserView.MODE_MAGIC);
                            // Each time the user returns to the magic tab, resetThreshold puts the
                            // threshold back to 25.
                            resetThreshold();
                            magicHelperContainer.setVisibility(View.VISIBLE);
                            eraseHelperContainer.setVisibility(View.GONE);
                            EraserView.currentMode = EraserView.MODE_MAGIC;
                            break;
                        case 1:
                            eraserView.setMode(EraserView.MODE_ERASE);
                            magicHelperContainer.setVisibility(View.GONE);
                            eraseHelperContainer.setVisibility(View.VISIBLE);
                            EraserView.currentMode = EraserView.MODE_ERASE;
                            break;
                        case 2:
                            eraserView.setMode(EraserView.MODE_REPAIR);
                            magicHelperContainer.setVisibility(View.GONE);
                            eraseHelperContainer.setVisibility(View.VISIBLE);
                            EraserView.currentMode = EraserView.MODE_REPAIR;
                            break;
                        case 3:
                            // The zoom tab shows the brush-size container, just as erase and
                            // repair do.
                            eraserView.setMode(EraserView.MODE_ZOOM);
                            EraserView.currentMode = EraserView.MODE_ZOOM;
                            magicHelperContainer.setVisibility(View.GONE);
                            eraseHelperContainer.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            final TextView offsetIndicator = findViewById(R.id.offsetIndicator);
            final SeekBar offsetSeekBar = findViewById(R.id.seekBar_offset);
            // The label starts from the bar's current progress. The view's circle space was
            // already set to 100 in setupEditor and only changes when this bar moves.
            offsetIndicator.setText(getString(R.string.text_offsetDistance, offsetSeekBar.getProgress()));
            offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    eraserView.setCircleSpace(i);
                    offsetIndicator.setText(getString(R.string.text_offsetDistance, i));
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            eraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The label shows half the progress, so progress 20 reads as 10, while the
                    // view receives the full value.
                    eraseBrushSizeText.setText(getString(R.string.text_erase_brush_size, i / 2));
                    eraserView.setBrushSize(i);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            autoEraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // %02d pads to two digits, so progress 5 shows as 05. Every change also reruns
                    // the magic pass on the view through refreshMagic.
                    autoEraseIndicator.setText(String.format("%02d", seekBar.getProgress()));
                    eraserView.setMagicThreshold(seekBar.getProgress());
                    eraserView.refreshMagic();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Starts the brush at progress 20. The brush size and label are also set explicitly
            // below, so they are correct even when 20 was already the bar's progress and the
            // listener therefore did not fire.
            eraseSeekBar.setProgress(20);
            eraserView.setBrushSize(eraseSeekBar.getProgress());
            eraseBrushSizeText.setText(getString(R.string.text_erase_brush_size, eraseSeekBar.getProgress() / 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the threshold is set to 25 even if tab setup failed
        // part way.
        resetThreshold();
    }

    private void setupLayoutListener() {
        final ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener is registered only while the observer is alive. It removes itself on
            // the first layout pass, so setupEditor runs once and reads containerHeight only after
            // measurement has produced a real value.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // On API levels below Jelly Bean this branch is skipped, so setupEditor is
                    // never reached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        containerHeight = mainLayout.getMeasuredHeight();
                        setupEditor();
                    }
                }
            });
        }
    }

    /**
     * Attaches the click handlers for the header and edit buttons.
     */
    public void setupButtons() {
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands the result on through the BitmapHolder singleton rather than the result
                // Intent.
                BitmapHolder.getInstance().setBitmap(eraserView.getResultBitmap());
                setResult(RESULT_OK);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Undo first changes the view's history; then both buttons are refreshed from canUndo and
        // canRedo. The updateUndoState call after the if/else sets the undo button's final alpha
        // to 1.0 or 0.3.
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eraserView.undo();
                if (eraserView.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1.0f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.4f);
                }
                updateUndoState();
                updateRedoState();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eraserView.redo();
                updateUndoState();
                updateRedoState();
            }
        });
        // Reset disables both history buttons outright instead of asking the view for canUndo or
        // canRedo.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eraserView.reset();
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.4f);
                redoButton.setEnabled(false);
                redoButton.setAlpha(0.4f);
            }
        });
        suitVisibilityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                suitVisible = !suitVisible;
                eraserView.setSuitVisibility(suitVisible);
            }
        });
    }

    /**
     * Posts work to mainLayout's queue. That work scales the bitmap, creates an EraserView that
     * fills the screen width and the container height, centres it in mainLayout, and then calls
     * setupTabs. If originalBitmap is null or already recycled, it shows a toast, sets
     * RESULT_CANCELED and finishes instead.
     */
    private void setupEditor() {
        density = (double) getResources().getDisplayMetrics().density;
        if (originalBitmap != null) {
            if (!originalBitmap.isRecycled()) {
                mainLayout.post(new Runnable() {
                    public void run() {
                        screenWidth = getResources().getDisplayMetrics().widthPixels;
                        viewHeight = containerHeight;
                        int maxPossibleHeight = containerHeight;
                        int maxPossibleWidth = getResources().getDisplayMetrics().widthPixels;
                        // Height of the image when fitted to the screen width, clamped to the container height
                        int fittedHeight = (originalBitmap.getHeight() * maxPossibleWidth) / originalBitmap.getWidth();
                        // For example, a 1000x2000 bitmap on a screen 1080 pixels wide with a
                        // 1500-pixel container gives fittedHeight = 2000*1080/1000 = 2160. That
                        // exceeds 1500, so the height is clamped to 1500.
                        if (fittedHeight <= maxPossibleHeight) {
                            ViewSizes.height = fittedHeight;
                        } else {
                            ViewSizes.height = maxPossibleHeight;
                        }
                        suitBitmap = EraserState.suitBitmap;
                        // This is the width that keeps the aspect ratio at the chosen height,
                        // rounded up. In the example above it is 1500*1000/2000 = 750. When the
                        // height was not clamped, it comes back close to the screen width.
                        scaledWidth = (int) Math.ceil((double) ((((float) ViewSizes.height) * ((float) originalBitmap.getWidth())) / ((float) originalBitmap.getHeight())));
                        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, ViewSizes.height, false);
                        eraserView = new EraserView(EraserActivity.this, originalBitmap, suitBitmap, scaledWidth, ViewSizes.height, screenWidth, viewHeight);
                        RelativeLayout.LayoutParams eraserViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, viewHeight);
                        eraserViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        eraserView.setLayoutParams(eraserViewLayoutParams);
                        mainLayout.addView(eraserView);
                        // Sets the view's starting offset distance before setupTabs wires up the
                        // offset seek bar.
                        eraserView.setCircleSpace(100);
                        setupTabs();
                    }
                });
                return;
            }
        }
        Toast.makeText(this, "could'n perform operation", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows eraserView.canUndo() on the undo button: enabled at full opacity when true, disabled
     * at alpha 0.3 when false.
     */
    public void updateUndoState() {
        if (this.eraserView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
            return;
        }
        undoButton.setEnabled(false);
        undoButton.setAlpha(0.3f);
    }

    /**
     * Does the same as updateUndoState, using canRedo and the redo button.
     */
    public void updateRedoState() {
        if (this.eraserView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
            return;
        }
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.3f);
    }

    /**
     * Sets the magic threshold to 25 on both the seek bar and the view. If the bar's progress
     * actually changes, its listener also updates the indicator and calls refreshMagic. The
     * explicit setMagicThreshold covers the case where the progress was already 25 and the
     * listener did not fire.
     */
    public void resetThreshold() {
        this.autoEraseSeekBar.setProgress(25);
        this.eraserView.setMagicThreshold(this.autoEraseSeekBar.getProgress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapHolder.getInstance().clear();
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
        }
        if (this.suitBitmap != null) {
            this.suitBitmap.isRecycled();
        }
        // eraserView is still null if setupEditor's runnable never ran, for example when the
        // activity finished early because the bitmap was missing.
        if (this.eraserView != null) {
            this.eraserView.release();
        }
    }
}
