/*
 * Four strings that are set and read as given, with no checks or defaults; any field the backend
 * leaves out stays null.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

/**
 * What the spread link shares: title, text (Mark), link and cover image.
 */
public class Share implements Serializable {
    private String Title;
    /**
     * The text body of the share, not its title.
     */
    private String Mark;
    private String ShareUrl;
    private String Cover;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }
}
