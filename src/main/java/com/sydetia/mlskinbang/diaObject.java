/*
 * Plain data holder for one user's counters: dia_count, dia_tic_count, appEnterTimes and
 * adsWatchTimes, plus a uid string. It has JavaBean getters and setters and no logic.
 */
package com.sydetia.mlskinbang;

public class diaObject {
    /**
     * The fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    int dia_count,dia_tic_count,appEnterTimes,adsWatchTimes;
    String uid;

    /**
     * The no-argument constructor leaves every counter at 0 and uid null until the setters fill
     * them.
     */
    public diaObject(){}

    /**
     * Arguments follow field order, and the first two are the diamond and ticket counts; swapping
     * them compiles without error.
     */
    public diaObject(int dia_count, int dia_tic_count, int appEnterTimes, int adsWatchTimes, String uid) {
        this.dia_count = dia_count;
        this.dia_tic_count = dia_tic_count;
        this.appEnterTimes = appEnterTimes;
        this.adsWatchTimes = adsWatchTimes;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDia_count() {
        return dia_count;
    }

    public void setDia_count(int dia_count) {
        this.dia_count = dia_count;
    }

    public int getDia_tic_count() {
        return dia_tic_count;
    }

    public void setDia_tic_count(int dia_tic_count) {
        this.dia_tic_count = dia_tic_count;
    }

    public int getAppEnterTimes() {
        return appEnterTimes;
    }

    public void setAppEnterTimes(int appEnterTimes) {
        this.appEnterTimes = appEnterTimes;
    }

    public int getAdsWatchTimes() {
        return adsWatchTimes;
    }

    public void setAdsWatchTimes(int adsWatchTimes) {
        this.adsWatchTimes = adsWatchTimes;
    }
}
