// Stand-in for Facebook Audience Network (the served 5.x lacks the load-config API the app calls).
package com.facebook.ads;

public class AdError {
}
