/*
 * Builds a full-width, dimmed sheet of picture-source rows that a touch outside, back or cancel
 * closes. The row setters hand the caller's listeners to the clickable rows, and isAiface works on
 * the AI-face container rather than its clickable row.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;

/**
 * Bottom sheet for choosing where a picture comes from: camera (R.id.photo_rel), album
 * (R.id.album_rel) or the captured AI faces (R.id.aiface_rel). The host handles the rows; cancel
 * and a touch outside close it.
 */
public class PicChangePopup extends BaseCustomPopup {

    private TextView title;
    private View photo;
    private View album;
    private View aiface;
    private View aifaceLl;

    public PicChangePopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_pic_change, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        title = getView(R.id.pop_title);
        photo = getView(R.id.photo_rel);
        album = getView(R.id.album_rel);
        aiface = getView(R.id.aiface_rel);
        aifaceLl = getView(R.id.aiface_ll);
        getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public PicChangePopup photoClick(View.OnClickListener listener) {
        // Nothing here dismisses after a row tap; the given listener decides whether the sheet
        // closes.
        photo.setOnClickListener(listener);
        return this;
    }

    public PicChangePopup albumClick(View.OnClickListener listener) {
        album.setOnClickListener(listener);
        return this;
    }

    public PicChangePopup aifaceClick(View.OnClickListener listener) {
        aiface.setOnClickListener(listener);
        return this;
    }

    /**
     * false hides the AI-face row for pictures that can't come from there (a profile photo).
     */
    public PicChangePopup isAiface(boolean show) {
        // Hides aifaceLl, the container, so the row and everything inside it go together; aiface
        // keeps its listener.
        aifaceLl.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setTitleText(String text) {
        title.setText(text);
        // Also makes the title visible, so this shows a title that was hidden.
        title.setVisibility(View.VISIBLE);
    }
}
