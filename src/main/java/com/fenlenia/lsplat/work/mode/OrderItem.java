/*
 * Groups one kind of cloud plan with two price lists, one per currency. The lists are separate,
 * and nothing here links a CNY entry to its USD counterpart. type is a String, so "1" and "2" must
 * be compared as text.
 */
package com.fenlenia.lsplat.work.mode;

import java.util.List;

/**
 * A group of cloud plans of one kind (command 3006), priced in CNY and in USD.
 */
public class OrderItem {
    /** "1" plans for all-day recording, "2" plans for motion recording. */
    private String type;
    private List<CouldTypeBean> couldTypeCNYList;
    private List<CouldTypeBean> couldTypeUSDList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CouldTypeBean> getCouldTypeCNYList() {
        return couldTypeCNYList;
    }

    public void setCouldTypeCNYList(List<CouldTypeBean> couldTypeCNYList) {
        this.couldTypeCNYList = couldTypeCNYList;
    }

    public List<CouldTypeBean> getCouldTypeUSDList() {
        return couldTypeUSDList;
    }

    public void setCouldTypeUSDList(List<CouldTypeBean> couldTypeUSDList) {
        this.couldTypeUSDList = couldTypeUSDList;
    }
}
