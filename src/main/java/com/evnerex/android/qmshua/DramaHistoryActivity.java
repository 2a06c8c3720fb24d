/*
 * Watch-history screen that rebuilds its list of dramas from DramaHelper every time it resumes. A
 * "today" header always comes first, and an "earlier" header goes in before the first drama not
 * played today. Each row shows the cover, title, episode total and watched episode, and opens
 * DramaDetailActivity on tap.
 */
package com.evnerex.android.qmshua;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;

import java.util.List;

public class DramaHistoryActivity extends BaseActivity {

    private LinearLayout llHistoryContainer;

    @Override
    protected void initView() {
        super.initView();
        // Makes the status bar transparent with dark icons, then pads the title area so it sits
        // below the bar.
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setLightStatusBar(this, true);
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.titleSpan));
        llHistoryContainer = findViewById(R.id.historyContainer);
        MusicClicker.setView(findViewById(R.id.tv_history), v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHistoryView();
    }

    private void updateHistoryView() {
        // The old rows are cleared first, so repeated resumes do not stack duplicate entries.
        llHistoryContainer.removeAllViews();
        // The "today" header is added even when the history is empty or holds no drama played
        // today.
        TextView todayText = getDateView("今天");
        LinearLayout.LayoutParams todayTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        todayTextParams.topMargin = Utils.dip2px(this, 8);
        llHistoryContainer.addView(todayText, todayTextParams);
        List<DPDrama> dpDramas = DramaHelper.getHistoryList();
        boolean earlierHeaderAdded = false;
        // Headers are placed by list order. A drama played today that comes after an earlier one
        // is shown under the "earlier" header, so DramaHelper must return today's items first.
        for (DPDrama item : dpDramas) {
            // the "earlier" header goes before the first drama not played today
            if (!DramaHelper.isDramaPlayToday(item.id)) {
                if (!earlierHeaderAdded) {
                    earlierHeaderAdded = true;
                    TextView earlyText = getDateView("更早");
                    LinearLayout.LayoutParams earlyTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    earlyTextParams.topMargin = Utils.dip2px(this, 10);
                    llHistoryContainer.addView(earlyText, earlyTextParams);
                }
            }
            // The view is inflated without a parent, and its layout params are supplied when it is
            // added to the container.
            View dramaView = LayoutInflater.from(this).inflate(R.layout.item_drama_history, null);
            dramaView.setBackground(null);
            ImageView dramaCover = dramaView.findViewById(R.id.dramaCover);
            RequestOptions options = RequestOptions
                    .bitmapTransform(new GlideRoundTransform(this, 5, "#ffffff", 0));
            Glide.with(this).load(item.coverImage).apply(options).into(dramaCover);
            TextView title = dramaView.findViewById(R.id.dramaTitle);
            title.setText(item.title + "");
            TextView dramaTotal = dramaView.findViewById(R.id.dramaTotal);
            // For a drama with 80 episodes, this shows "80集全".
            dramaTotal.setText(item.total + "集全");
            TextView dramaCur = dramaView.findViewById(R.id.dramaCur);
            dramaCur.setText("观看到第" + item.current + "集");
            // Each lambda captures its own loop item, so a tap opens the drama of that row.
            MusicClicker.setView(dramaView, v -> openDramaDetail(item));
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llParams.topMargin = Utils.dip2px(this, 8);
            llHistoryContainer.addView(dramaView, llParams);
        }
    }

    /**
     * Builds a header as bold 16sp dark text; the bold comes from fake-bold paint rather than a
     * typeface.
     */
    private TextView getDateView(String date) {
        TextView text = new TextView(this);
        text.setText(date);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(Color.parseColor("#121212"));
        text.getPaint().setFakeBoldText(true);
        return text;
    }

    private void openDramaDetail(DPDrama drama) {
        Intent intent = new Intent(this, DramaDetailActivity.class);
        // The whole DPDrama object travels in the intent, which the putExtra overload allows only
        // for a Parcelable or Serializable type.
        intent.putExtra("drama", drama);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_layout_drama_history;
    }

    @Override
    protected void initData() {
    }
}
