/*
 * A bottom sheet for editing the style of a text sticker. onCreateView inflates and binds the
 * layout. onViewCreated fills the font list and sets touch handlers that open and close the font
 * and color panels and pass each change to the TextEditInterface set by setListener. Every handler
 * checks that listener for null, so changes made before setListener reach no one.
 * updateArticleView copies a sticker's current color, alignment, size, opacity and typeface into
 * the controls, and it may only run after the views are bound.
 */
package com.teldanix.videomaster.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.adapter.FontAdapter;
import com.teldanix.videomaster.data.Font;
import com.teldanix.videomaster.data.FontProvider;
import com.teldanix.videomaster.myinterface.TextEditInterface;
import com.garbevio.huy.baseads.utils.UtilTouch;
import com.xiaopo.flying.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

import myflipboard.bottomsheet.commons.BottomSheetFragment;

public class TextCustomFragment extends BottomSheetFragment {

    private static final String TAG = TextCustomFragment.class.getSimpleName();
    @BindView(R.id.recycler_view_font)
    RecyclerView recycler_view_font;
    @BindView(R.id.recycler_view_color)
    RecyclerView recycler_view_color;
    @BindView(R.id.tv_current_font)
    TextView tv_current_font;
    @BindView(R.id.iv_current_color)
    CardView iv_current_color;
    @BindView(R.id.iv_current_background)
    CardView iv_current_background;

    @BindView(R.id.layout_font)
    RelativeLayout layout_font;
    @BindView(R.id.layout_color)
    RelativeLayout layout_color;

    @BindView(R.id.layout_root)
    RelativeLayout layout_root;

    @BindView(R.id.iv_font_close)
    ImageView iv_font_close;
    @BindView(R.id.iv_font_ok)
    ImageView iv_font_ok;

    @BindView(R.id.iv_color_close)
    ImageView iv_color_close;
    @BindView(R.id.iv_color_ok)
    ImageView iv_color_ok;

    @BindView(R.id.tv_textsize)
    TextView tv_textsize;

    @BindView(R.id.iv_hide)
    ImageView ivHide;
    @BindView(R.id.iv_align)
    ImageView iv_align;
    @BindView(R.id.iv_size_increase)
    ImageView iv_size_increase;
    @BindView(R.id.iv_size_reduce)
    ImageView iv_size_reduce;

    @BindView(R.id.seekbar_opacity)
    SeekBar seekbar_opacity;
    @BindView(R.id.seekbar_space_multi)
    SeekBar seekbar_space_multi;

    /**
     * Name of the font last clicked in the list. It stays null until an item is clicked, and the
     * ok button copies it into the label.
     */
    private String fontTemp;
    private String fontCurrent;


    private int currentColor = 0;
    /**
     * Alignment code: 0 is center, 1 is left and 2 is right. These are the same codes that
     * updateArticleView reads from sticker.getTextAlign.
     */
    private int align = 0;
    /**
     * The size shown in tv_textsize. Each size tap moves it by 2, and updateArticleView replaces
     * it with the sticker's paint size.
     */
    private int currentSize = 72;
    /**
     * Tells the listener which color to change: 0 for the text color, 1 for the background.
     */
    private int mode_color = 0;

    private int[] pallete;
    private FontProvider fontProvider;

    private TextEditInterface listener;
    private View rootView;

    /**
     * Derived from the spacing seek bar. lineSpacingExtra is never changed in this class, so it is
     * always sent as 0.0f.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;


    /**
     * Until this is called, every handler below skips its listener call; the size buttons then
     * leave the shown count unchanged as well.
     */
    public void setListener(TextEditInterface callback) {
        listener = callback;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text, container, false);
        // Fills the @BindView fields, which all of the onViewCreated setup below reads.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Both need getResources, so they are built here, once the fragment is attached, and not
        // in a field initializer.
        fontProvider = new FontProvider(getResources());
        pallete = getResources().getIntArray(R.array.color_items);

        fontProvider.getFontNames();

        // set adapter font
        initRecyclerViewFont();

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(tv_current_font, (v, motionEvent) -> {
            layout_font.setVisibility(View.VISIBLE);
        });

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_font_close, (v, motionEvent) -> {
            layout_font.setVisibility(View.GONE);
        });

        // Clicking a list item has already changed the label's typeface. Ok also copies the chosen
        // name into the label, while close only hides the panel and keeps that typeface.
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_font_ok, (v, motionEvent) -> {
            layout_font.setVisibility(View.GONE);
            tv_current_font.setText(fontTemp);
            tv_current_font.setTypeface(fontProvider.getTypeface(fontTemp));
        });


        // mode_color is set only when a listener exists, so the tap has no effect without one.
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_current_color, (v, motionEvent) -> {
            if (listener != null) {
                mode_color = 0;
                listener.onChangeColorTextSticker(mode_color);
            }
        });

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_current_background, (v, motionEvent) -> {
            if (listener != null) {
                mode_color = 1;
                listener.onChangeColorTextSticker(mode_color);
            }
        });

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_color_close, (v, motionEvent) -> {
            layout_color.setVisibility(View.GONE);
        });

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_color_ok, (v, motionEvent) -> {
            layout_color.setVisibility(View.GONE);
        });

        // Uses scale feedback on touch, while the other controls use alpha.
        UtilTouch.getInstance().setOnCustomTouchViewScaleNotOther(ivHide, (v, motionEvent) -> {
            if (listener != null) {
                listener.onHideTextSettingLayout();
            }
        });

        // Cycles 0 to 1 to 2 and back to 0. For example, align 2 becomes 3, wraps to 0 and shows
        // the center icon.
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_align, (v, motionEvent) -> {
            align++;
            if (align >= 3) {
                align = 0;
            }
            if (align == 0) {
                iv_align.setImageResource(R.drawable.align_center);
            } else if (align == 1) {
                iv_align.setImageResource(R.drawable.align_left);
            } else if (align == 2) {
                iv_align.setImageResource(R.drawable.align_right);
            }

            if (listener != null) {
                listener.onCurrentTextAlign(align);
            }
        });

        // The count changes only after the listener has been told, so from 72 one tap shows 74 and
        // a reduce tap shows 72 again.
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_size_increase, (v, motionEvent) -> {
            if (listener != null) {
                listener.onCurrentTextSizeChange(true);
                currentSize += 2;
                tv_textsize.setText(String.valueOf(currentSize));
            }
        });
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(iv_size_reduce, (v, motionEvent) -> {
            if (listener != null) {
                listener.onCurrentTextSizeChange(false);
                currentSize -= 2;
                tv_textsize.setText(String.valueOf(currentSize));
            }
        });

        // An empty listener still makes the root clickable, so taps on bare areas of the sheet
        // stop at it and do not reach the views behind.
        layout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Progress is sent as progress * 5 to the single-argument onCurrentTextSpace, so progress
        // 10 sends 50. This also runs when updateArticleView changes the progress; fromUser is false
        // in that case.
        seekbar_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onCurrentTextSpace(progress * 5);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekbar_space_multi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a multiplier in tenths starting at 1.0: progress 0 gives 1.0, 5
                // gives 1.5 and 10 gives 2.0.
                lineSpacingMultiplier = (progress + 10) / 10f;
                if (listener != null) {
                    listener.onCurrentTextSpace(lineSpacingExtra, lineSpacingMultiplier);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // These are hidden from the start, but their handlers and the size count keep updating.
        tv_textsize.setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_space_multi).setVisibility(View.GONE);
    }

    /**
     * Builds one Font per provided name, with the name plus ".ttf" as the file. A click on an item
     * previews the typeface on the label and sends it to the listener at once, before the ok
     * button is pressed.
     */
    private void initRecyclerViewFont() {
        List<Font> fontArrayList = new ArrayList<>();
        List<String> fontnames = fontProvider.getFontNames();
        for (int i = 0; i < fontnames.size(); i++) {
            fontArrayList.add(new Font(fontnames.get(i) + ".ttf", fontnames.get(i), false));
        }
        recycler_view_font.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // set the adapter
        recycler_view_font.setItemAnimator(new DefaultItemAnimator());
        FontAdapter fontAdapter = new FontAdapter(fontArrayList, fontProvider);
        fontAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the same list that was given to the adapter, so it matches
                // the clicked row.
                fontTemp = fontArrayList.get(position).getName();
                tv_current_font.setTypeface(fontProvider.getTypeface(fontTemp));
                if (listener != null) {
                    listener.onTypefaceCurrentText(fontProvider.getTypeface(fontTemp), fontTemp);
                }
            }
        });

        recycler_view_font.setAdapter(fontAdapter);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the controls from a sticker. The sticker's drawable must be a BitmapDrawable, or the
     * cast throws, and the background swatch takes the color of its pixel at (0, 0). An align code
     * outside 0 to 2 leaves the icon as it was. The align counter is not read from the sticker, so
     * the next align tap moves on from the counter's last value.
     */
    public void updateArticleView(TextSticker sticker) {
        currentColor = sticker.getTextPaint().getColor();
        iv_current_color.setBackgroundColor(sticker.getTextPaint().getColor());
        iv_current_background.setBackgroundColor(((BitmapDrawable) sticker.getDrawable()).getBitmap().getPixel(0, 0));
        if (sticker.getTextAlign() == 0) {
            iv_align.setImageResource(R.drawable.align_center);
        } else if (sticker.getTextAlign() == 1) {
            iv_align.setImageResource(R.drawable.align_left);
        } else if (sticker.getTextAlign() == 2) {
            iv_align.setImageResource(R.drawable.align_right);
        }
        // The cast drops the fraction, so a paint size of 72.6 is shown as 72.
        currentSize = (int) sticker.getTextPaint().getTextSize();
        tv_textsize.setText(String.valueOf(currentSize));

        // Alpha ranges from 0 to 255, and the bar sends progress * 5, so alpha 100 shows as 20.
        // When the value changes, setProgress also fires the opacity listener above.
        seekbar_opacity.setProgress(sticker.getTextPaint().getAlpha() / 5);

        tv_current_font.setTypeface(sticker.getTextPaint().getTypeface());
        // Closes both panels, so each sticker starts with only the main controls showing.
        layout_color.setVisibility(View.GONE);
        layout_font.setVisibility(View.GONE);
    }

    /**
     * Only repaints the swatch; the listener is not called.
     */
    public void updateArticleViewBGColor(int color) {
        iv_current_background.setBackgroundColor(color);
    }


    public interface OnClickItem {
        void OnItem(int position);
    }
}
