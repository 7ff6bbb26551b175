/*
 * Gson fills the fields from the JSON names status, token, businesscentername, logo and color.
 * SharedPreferenceHandler stores the object back as JSON for its logo and colour getters.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.models;

/**
 * The business centre's profile that the server returns for a token.
 */
public class FiscoTabProfile {

    private String status;
    private String token;
    private String businesscentername;
    private String logo;
    private String color;

    public String getStatus() {
        return status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBusinesscentername() {
        return businesscentername;
    }

    public String getLogo() {
        return logo;
    }

    public String getColor() {
        return color;
    }
}
