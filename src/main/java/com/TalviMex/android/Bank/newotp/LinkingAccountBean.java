/*
 * Serializable data holder for one linked account, passed between screens as part of a list inside
 * intent extras; ChangePasswordOTP reads paid, logo and beta_id from it.
 */
package com.TalviMex.android.Bank.newotp;

import java.io.Serializable;

public class LinkingAccountBean implements Serializable {
    String name,username;
    /**
     * ChangePasswordOTP treats 1 as paid and handles any other value as unpaid.
     */
    int paid;

    public String getCentreLogos() {
        return centreLogos;
    }

    public void setCentreLogos(String centreLogos) {
        this.centreLogos = centreLogos;
    }

    String centreLogos;

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    String logo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeta_id() {
        return beta_id;
    }

    public void setBeta_id(String beta_id) {
        this.beta_id = beta_id;
    }

    /**
     * Sent as the beta_id form field when this account's password is changed.
     */
    String beta_id;
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
