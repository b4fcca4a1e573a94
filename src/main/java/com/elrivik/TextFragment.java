package com.elrivik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.menwedding.photosuit.R;
import com.sticker.TextSticker;
import com.view.StickerView;

/**
 * The text panel: the user types a text and Done adds it to the screen's sticker view as a
 * TextSticker. The panel then closes the way back closes it: it is removed from the fragment
 * manager and the editor's top bar shows again.
 */
public class TextFragment extends Fragment {

    private EditText editText;

    public TextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        // the panel takes the touches over its area, not the editor under it
        root.setClickable(true);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setHint("Type your text");
        root.addView(editText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button doneButton = new Button(context);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void onDone() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        // close the panel as back does in the editors
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().remove(this).commit();
        View topBar = activity.findViewById(R.id.top_bar_ac);
        if (topBar == null) {
            topBar = activity.findViewById(R.id.top_bar_editor);
        }
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }

        // an empty text adds nothing; the sticker view is the one set on the screen's editor
        String text = editText.getText().toString();
        StickerView stickerView = (StickerView) activity.findViewById(R.id.sticker_view_bear);
        if (text.trim().length() > 0 && stickerView != null) {
            stickerView.addSticker(new TextSticker(activity).setText(text));
        }
    }
}
