// Stand-in for the Audience Network ads SDK (not served here): an empty banner-height view; no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final int heightPx;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        heightPx = Math.round(size.getHeight() * context.getResources().getDisplayMetrics().density);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), heightPx);
    }
}
