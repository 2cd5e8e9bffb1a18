/*
 * Holds the views of one native ad row, looked up once from the inflated ad layout, so an adapter
 * can fill them with the ad's text and register them with the ad for clicks and media.
 */
package com.branozo.gujaratirasoi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;

//Exclusive ViewHolder for holding the Facebook Native Ad unit instead of custom Videos
class NativeAdViewHolder extends RecyclerView.ViewHolder {

    // All the views of the advertisement go inside here.
    View adView;
    TextView sponsoredLabel;
    AdIconView adIcon;
    MediaView adMedia;
    TextView adTitle;
    TextView adBody;
    TextView socialContext;
    Button callToActionButton;
    LinearLayout adChoicesContainer;


    NativeAdViewHolder(View adView)
    {
        super(adView);
        // The root view is kept because NativeAd.registerViewForInteraction takes the whole ad
        // view along with the media, icon and clickable views.
        this.adView = adView;
        this.adIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        this.adTitle = (TextView)  adView.findViewById(R.id.native_ad_title);
        this.adBody  = (TextView)  adView.findViewById(R.id.native_ad_body);
        this.callToActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        this.adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        this.adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        this.sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        this.socialContext  = (TextView) adView.findViewById(R.id.native_ad_social_context);
    }
}
