/*
 * Holds the articles of one page; the setter keeps the list as given rather than copying it.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of news; an empty or missing list means there is no more.
 */
public class PagerNews implements Serializable {
    private List<News> newslist;

    public List<News> getNewslist() {
        return newslist;
    }

    public void setNewslist(List<News> newslist) {
        this.newslist = newslist;
    }
}
