// Stand-in for AddApptr's AATKit ad SDK, which is not served.
package com.intentsoftware.addapptr;

public enum PlacementSize {
    Fullscreen, Banner320x53
}
