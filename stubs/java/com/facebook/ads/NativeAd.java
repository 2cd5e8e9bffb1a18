// Stand-in for the Audience Network SDK's NativeAd (not served by any registry reached here): a
// plain ad that holds the texts it is given; nothing is loaded or shown from a network.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    private final String advertiserName, bodyText, socialContext, callToAction, sponsoredTranslation;
    private View registeredView;

    public NativeAd(String advertiserName, String bodyText, String socialContext, String callToAction, String sponsoredTranslation) {
        this.advertiserName = advertiserName;
        this.bodyText = bodyText;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
        this.sponsoredTranslation = sponsoredTranslation;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return bodyText;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        // Only keeps the view; the real ad also makes the views clickable and records impressions.
        registeredView = view;
    }

    public View getRegisteredView() {
        return registeredView;
    }
}
