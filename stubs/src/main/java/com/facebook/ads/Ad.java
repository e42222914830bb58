// Stand-in for Facebook Audience Network's Ad type (the SDK is not served).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
