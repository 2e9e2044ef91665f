package com.lansatra.simbox.pojo;

/**
 * Body of the box's "update card name" system message (11660015), written by Gson.
 */
public class CardName {

    private String imsi;
    private String cardName;

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}
