/*
 * Holds the motion alarm spans of one week day as a list of AlarmTime pairs. A day with two spans,
 * such as 08:00 to 12:00 and 14:00 to 18:00, has two entries. Times stay "HH:mm" strings, so
 * nothing here checks that a start comes before its end.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Motion alarm schedule of one week day.
 */
public class Motdata implements Serializable {
    private List<AlarmTime> time;

    public List<AlarmTime> getTime() {
        return time;
    }

    public void setTime(List<AlarmTime> time) {
        this.time = time;
    }

    /**
     * One time span ("HH:mm" start and end).
     */
    public static class AlarmTime implements Serializable {
        private String motst;
        private String motet;

        public String getMotst() {
            return motst;
        }

        public void setMotst(String motst) {
            this.motst = motst;
        }

        public String getMotet() {
            return motet;
        }

        public void setMotet(String motet) {
            this.motet = motet;
        }
    }
}
