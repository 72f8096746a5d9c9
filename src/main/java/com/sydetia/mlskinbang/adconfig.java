/*
 * Holds the AdMob unit ids for the banner, interstitial, rewarded and app-open formats as plain
 * mutable fields with getters and setters.
 */
package com.sydetia.mlskinbang;

// Modify this to change ads unit id
public class adconfig {
    /**
     * Every new adconfig() starts from these literals. A setter changes only the instance it is
     * called on, and callers such as activity_info create their own fresh instance.
     */
    public String bannerAds = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
    public String interAds = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
    public String rewardAds = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_AD_UNIT_ID";
    public String openAds = "ca-app-pub-XXXXXXXXXXXXXXXX/APP_OPEN_AD_UNIT_ID";


    public String getBannerAds() {
        return bannerAds;
    }

    public void setBannerAds(String bannerAds) {
        this.bannerAds = bannerAds;
    }

    public String getInterAds() {
        return interAds;
    }

    public void setInterAds(String interAds) {
        this.interAds = interAds;
    }

    public String getRewardAds() {
        return rewardAds;
    }

    public void setRewardAds(String rewardAds) {
        this.rewardAds = rewardAds;
    }

    public String getOpenAds() {
        return openAds;
    }

    public void setOpenAds(String openAds) {
        this.openAds = openAds;
    }
}
