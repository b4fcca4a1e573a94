package com.cutpaste.activity;

import android.app.Activity;

/**
 * Named only by an EditorActivity.startTool branch that nothing reaches.
 */
public class CutPasteActivity extends Activity {
}
