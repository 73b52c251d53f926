/*
 * Only a data carrier, with getters and setters and no checks. Every field except ArtType is a
 * string, so counts and times need parsing by whoever reads them.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

/**
 * One health article. ArtType: 0 thumbnails, 1 big image, 2 video, 3 none. Thumbnail holds the
 * image URLs joined by '|'; Posttime and AddTime are text that Utils.toDate reads.
 */
public class News implements Serializable {
    private String ArticleID;
    /**
     * Values outside 0..3 are not rejected here.
     */
    private int ArtType;
    /**
     * Splitting on '|' gives each URL; a value with a single URL has no '|'.
     */
    private String Thumbnail;
    private String Title;
    /**
     * View count, kept as text.
     */
    private String Viewcnt;
    /**
     * Kept as text, like Viewcnt.
     */
    private String Coment;
    /**
     * Text, not a date; it is parsed where it is displayed.
     */
    private String Posttime;
    private String AddTime;
    private String Content;

    public String getArticleID() {
        return ArticleID;
    }

    public void setArticleID(String articleID) {
        ArticleID = articleID;
    }

    public int getArtType() {
        return ArtType;
    }

    public void setArtType(int artType) {
        ArtType = artType;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getViewcnt() {
        return Viewcnt;
    }

    public void setViewcnt(String viewcnt) {
        Viewcnt = viewcnt;
    }

    public String getComent() {
        return Coment;
    }

    public void setComent(String coment) {
        Coment = coment;
    }

    public String getPosttime() {
        return Posttime;
    }

    public void setPosttime(String posttime) {
        Posttime = posttime;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
