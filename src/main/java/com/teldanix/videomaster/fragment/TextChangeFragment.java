/*
 * Opens as a full-screen transparent dialog with the keyboard up, pre-filled with the text passed
 * to getInstance. The starting text travels in the fragment arguments. The result goes back only
 * through the callback set by setOnTextLayerCallback, which Apply calls once just before the
 * dialog closes.
 */
package com.teldanix.videomaster.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.teldanix.videomaster.R;

/**
 * A full-screen editor for a text sticker's text. Apply hands the new text to the callback and
 * closes; Clear empties the field; a tap outside the field closes without a change.
 */
public class TextChangeFragment extends DialogFragment {

    /**
     * Bundle key shared by getInstance, which writes the text, and onCreateView, which reads it.
     */
    private static final String EXTRA_TEXT = "extra_text";

    public interface OnTextLayerCallback {
        void onTextChanged(@NonNull String text);
    }

    EditText editText;
    TextView tvClear;
    TextView tv_apply;

    private OnTextLayerCallback callback;
    private Unbinder unbinder;

    /**
     * The text goes in the arguments rather than a field, so the framework restores it when it
     * recreates the fragment.
     */
    public static TextChangeFragment getInstance(String text) {
        TextChangeFragment fragment = new TextChangeFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is held only in a field, so after the fragment is recreated it is null until
     * set again, and Apply then just closes.
     */
    public void setOnTextLayerCallback(OnTextLayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar; the style has to be set before the dialog is created,
        // which is why it happens in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_change, container, false);
        unbinder = ButterKnife.bind(this, view);

        String text = getArguments() != null ? getArguments().getString(EXTRA_TEXT) : null;
        if (text != null) {
            editText.setText(text);
            // Puts the caret after the last character, so typing continues the existing text.
            editText.setSelection(text.length());
        }
        editText.requestFocus();

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTextChanged(editText.getText().toString());
                }
                // Dismisses whether or not a callback is set, so Apply always closes the dialog.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here, once the dialog has started; MATCH_PARENT in both directions
        // fills the screen, and the clear background leaves the layout's own background visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so that a second onDestroyView does not unbind twice.
            unbinder = null;
        }
    }

    void dismissFragment(View view) {
        dismiss();
    }
}
