// Stand-in for AddApptr's AATKit ad SDK, which is not served.
// A banner is a plain blue placeholder, 53 dp high.
package com.intentsoftware.addapptr;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class BannerPlacementLayout extends FrameLayout {

    public BannerPlacementLayout(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x90, 0xca, 0xf9));
        setMinimumHeight((int) (53 * context.getResources().getDisplayMetrics().density));
    }
}
