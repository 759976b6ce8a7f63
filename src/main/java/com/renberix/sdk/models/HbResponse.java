/*
 * Holds a header bidding reply: a bid id and the URLs for win and loss notices, of which only the
 * two URLs have setters.
 */
package com.renberix.sdk.models;

/**
 * 服务端竞价（header bidding）的应答：竞价 id 和竞胜、竞败通知地址
 */
public class HbResponse {
    private String hbId;
    private String winUrl;
    private String loseUrl;

    public String getHbId() {
        return hbId;
    }

    public String getWinUrl() {
        return winUrl;
    }

    public void setWinUrl(String winUrl) {
        this.winUrl = winUrl;
    }

    public String getLoseUrl() {
        return loseUrl;
    }

    public void setLoseUrl(String loseUrl) {
        this.loseUrl = loseUrl;
    }
}
