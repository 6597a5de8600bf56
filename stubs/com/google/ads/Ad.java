// Stand-in for the Google AdMob SDK's Ad type: no ad is ever served here.
package com.google.ads;

public interface Ad {
}
