/*
 * Mutable data holder for six ad settings: an id and type string, app id, priority and phone type
 * numbers, and a boolean state. It is filled either through the all-argument constructor or
 * through the empty constructor followed by setters.
 */
package com.rensara.sdk.bean;

public class AdConfig {
    private String ad_id;
    private String ad_type;
    private int app_id;
    private int priority;
    private int phone_type;
    private boolean state;

    public AdConfig() {

    }

    /**
     * Assigns all six fields in one step, including state, which has no setter.
     */
    public AdConfig(String ad_id, String ad_type, int app_id, int priority, int phone_type, boolean state) {
        this.ad_id = ad_id;
        this.ad_type = ad_type;
        this.app_id = app_id;
        this.priority = priority;
        this.phone_type = phone_type;
        this.state = state;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(int phone_type) {
        this.phone_type = phone_type;
    }

    /**
     * Prints five of the fields; the boolean state is not part of the output.
     */
    @Override
    public String toString() {
        return "AdConfig{" +
                "ad_id='" + ad_id + '\'' +
                ", ad_type='" + ad_type + '\'' +
                ", app_id=" + app_id +
                ", priority=" + priority +
                ", phone_type=" + phone_type +
                '}';
    }

}
