// Stand-in for AddApptr's AATKit ad SDK, which is not served.
package com.intentsoftware.addapptr.ad;

public class VASTAdData {
}
