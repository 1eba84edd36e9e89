// Stand-in for Banner 1.4.x (com.youth.banner.listener.OnBannerListener), which is not served.
// Here: told which banner image was tapped.
package com.youth.banner.listener;

/**
 * Receives taps on banner images, with the image's 0-based position.
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
