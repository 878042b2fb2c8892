/*
 * Jackson-bound, serializable holder for an alerts result: an unread count, an int share flag, a
 * list of flash items and a request time string. Unknown JSON properties are ignored when parsing.
 */
package com.veldavio.chain.module.study.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertsResultData  implements Serializable {

    private int unreadNum;
    private int shareFlash;
    /**
     * Starts as an empty list, so a response without this field still gives a non-null list; only
     * setFlashList(null) makes it null.
     */
    private List<AlertsResultFlash> flashList = new ArrayList<>();
    private String requestTime;


    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setShareFlash(int shareFlash) {
        this.shareFlash = shareFlash;
    }

    public int getShareFlash() {
        return shareFlash;
    }

    public void setFlashList(List<AlertsResultFlash> flashList) {
        this.flashList = flashList;
    }

    public List<AlertsResultFlash> getFlashList() {
        return flashList;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }
}
