package com.rensara.sdk.bean;

/**
 * Describes one third-party payment option: its id, name, icon and sale value. Only icon is a
 * public field; the others are fixed in the constructor and read through getters.
 */
public class ThirdPayTypeName {
    private int paytype_id;
    private String name;
    public String icon;
    private double sale;

    public ThirdPayTypeName(int paytype_id, String name, String icon, double sale) {
        this.paytype_id = paytype_id;
        this.name = name;
        this.icon = icon;
        this.sale = sale;
    }

    public int getPaytype_id() {
        return paytype_id;
    }

    public String getName() {
        return name;
    }

    public double getSale() {
        return sale;
    }

}
