/*
 * Holds the human-detection alarm spans of one week day as SmartTime pairs, with the same layout
 * as Motdata but its own field names smartst and smartet. A span from 22:00 to 06:00 is just two
 * strings here, so deciding whether it crosses midnight is left to the reader.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Smart (human detection) alarm schedule of one week day.
 */
public class Smartdata implements Serializable {
    private List<SmartTime> time;

    public List<SmartTime> getTime() {
        return time;
    }

    public void setTime(List<SmartTime> time) {
        this.time = time;
    }

    /**
     * One time span ("HH:mm" start and end).
     */
    public static class SmartTime implements Serializable {
        private String smartst;
        private String smartet;

        public String getSmartst() {
            return smartst;
        }

        public void setSmartst(String smartst) {
            this.smartst = smartst;
        }

        public String getSmartet() {
            return smartet;
        }

        public void setSmartet(String smartet) {
            this.smartet = smartet;
        }
    }
}
