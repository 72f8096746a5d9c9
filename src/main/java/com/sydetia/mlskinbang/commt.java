/*
 * Holds one comment's text, author id and time; the getters give the fields it is stored with, and
 * the empty constructor lets a stored document be turned back into one.
 */
package com.sydetia.mlskinbang;

import java.util.Date;

// A comment of the collection "commt"
public class commt {
    private String text;
    private String userId;
    private Date timestamp;

    public commt() {}

    public commt(String text, String userId, Date timestamp) {
        this.text = text;
        this.userId = userId;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
