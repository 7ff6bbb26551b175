/*
 * Request body for the check endpoint, built only through setters. Gson writes each field under
 * its own name, underscores included, as the JSON key.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.models;

/**
 * One check-in or check-out sent to the server, by phone PIN or by QR code.
 */
public class QrScanBody {

    private String token_business_center;
    private String pin_action;
    private String pin_check_number;
    private String qr_data;
    /**
     * "" when no photo goes with the check, as in the scanner's direct QR check.
     */
    private String base64_face_check_picture;
    /**
     * Coordinates travel as text; they are "0" when no location is known.
     */
    private String check_latitude;
    private String check_longitude;

    public void setToken_business_center(String token_business_center) {
        this.token_business_center = token_business_center;
    }

    public void setPin_action(String pin_action) {
        this.pin_action = pin_action;
    }

    public void setPin_check_number(String pin_check_number) {
        this.pin_check_number = pin_check_number;
    }

    public void setQr_data(String qr_data) {
        this.qr_data = qr_data;
    }

    public void setBase64_face_check_picture(String base64_face_check_picture) {
        this.base64_face_check_picture = base64_face_check_picture;
    }

    public void setCheck_latitude(String check_latitude) {
        this.check_latitude = check_latitude;
    }

    public void setCheck_longitude(String check_longitude) {
        this.check_longitude = check_longitude;
    }
}
