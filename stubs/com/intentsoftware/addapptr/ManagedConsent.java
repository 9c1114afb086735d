// Stand-in for AddApptr's AATKit ad SDK, which is not served.
package com.intentsoftware.addapptr;

public class ManagedConsent {

    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);
    }
}
