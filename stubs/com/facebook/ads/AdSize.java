// Stand-in for Facebook Audience Network (the served 5.x lacks the load-config API the app calls).
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
