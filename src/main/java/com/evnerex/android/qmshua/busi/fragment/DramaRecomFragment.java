/*
 * Shows a one-off dialog that recommends a drama, with a close button and a button that opens
 * DramaDetailActivity for it. The drama travels in the fragment arguments: setDrama writes it and
 * convertView reads it back when the view is built. Each time the view is built, onShow stamps the
 * time in DataCenter. hasShowToday compares that stamp with the current time, so callers can limit
 * the dialog to once per day.
 */
package com.evnerex.android.qmshua.busi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.DramaDetailActivity;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

/**
 * 优质短剧推荐
 */
public class DramaRecomFragment extends BaseDialogFragment {

    /**
     * DataCenter key holding the epoch-millisecond time of the last showing, written by onShow and
     * read by hasShowToday.
     */
    private static final String KEY_DRAMA_RECOMMEND_SHOW = "DRAMA_RECOMMEND_SHOW";

    public static DramaRecomFragment getInstance() {
        return new DramaRecomFragment();
    }

    private DPDrama mDpDrama;

    public DramaRecomFragment setDrama(DPDrama drama) {
        // Kept in the arguments, so a dialog re-created by the system still has its drama.
        Bundle args = new Bundle();
        args.putSerializable("drama", drama);
        setArguments(args);
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.fragment_drama_recommend_layout;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialogFragment) {
        // The cast relies on setDrama having stored a DPDrama under the same "drama" key.
        mDpDrama = (DPDrama) getArguments().getSerializable("drama");
        ScaleClicker.setView(holder.getView(R.id.dramaRecomClose), v->dismissAllowingStateLoss());
        // Passes the drama to the detail screen under the same "drama" extra, then closes the
        // dialog after the activity is launched.
        ScaleClicker.setView(holder.getView(R.id.openRecomDrama), v-> {
            Intent intent = new Intent(getActivity(), DramaDetailActivity.class);
            intent.putExtra("drama", mDpDrama);
            startActivity(intent);
            dismissAllowingStateLoss();
        });
        ImageView img = holder.getView(R.id.dramaRecomCover);
        TextView title = holder.getView(R.id.dramaRecomTitle);
        // The drama must be set through setDrama before the view is built.
        title.setText(""+mDpDrama.title);
        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(),18, "#ffffff", 0));
        Glide.with(this).load(mDpDrama.coverImage).apply(options).into(img);
        // The time is stamped while building the view, so even a dialog dismissed at once counts
        // as shown for hasShowToday.
        onShow();

        startScaleAnim(holder.getView(R.id.openRecomDrama));
    }

    /**
     * Overwrites the previous stamp, so only the most recent showing is kept.
     */
    public static void onShow() {
        DataCenter.putLong(KEY_DRAMA_RECOMMEND_SHOW, System.currentTimeMillis());
    }

    /**
     * When the key has never been written, the stored value defaults to 0, the epoch start. That
     * falls on a different day from now, so a first-time user gets false.
     */
    public static boolean hasShowToday() {
        return Utils.isSameDay(
                System.currentTimeMillis(),
                DataCenter.getLong(KEY_DRAMA_RECOMMEND_SHOW, 0L));
    }

}
