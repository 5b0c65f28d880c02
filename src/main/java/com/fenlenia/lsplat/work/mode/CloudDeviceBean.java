/*
 * Holds a device with cloud storage and, in the nested class, each of its channels. The channel
 * list is stored and returned as the same List object, never copied. Unlike most models here,
 * neither class is Serializable.
 */
package com.fenlenia.lsplat.work.mode;

import java.util.List;

/**
 * A device with cloud storage (command 3003) and its channels that have a cloud plan.
 */
public class CloudDeviceBean {
    private String device_id;
    private String device_name;
    /** Model text; recorders list their channels, cameras ("IPC") have none. */
    private String device_model;
    /**
     * Null until setCloudChannelList is called.
     */
    private List<CloudChannelBean> cloudChannelList;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    /**
     * Returns the list itself, so adding to it changes this bean.
     */
    public List<CloudChannelBean> getCloudChannelList() {
        return cloudChannelList;
    }

    public void setCloudChannelList(List<CloudChannelBean> cloudChannelList) {
        this.cloudChannelList = cloudChannelList;
    }

    /**
     * One channel of a recorder with cloud storage.
     */
    public static class CloudChannelBean {
        /** Channel number, from 1. */
        private int channel;
        private String channel_name;

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }
    }
}
