/*
 * Describes a device's encoding choices. exist_code_type lists the offered types as strings, while
 * now_code_type holds the one in use as an int, so comparing them needs a conversion between text
 * and number. issupport tells whether the H.264+ switch exists and isopen whether it is on.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Encoding settings of a device: the code types offered, the one in use and the H.264+ switch.
 */
public class StreamEnable implements Serializable {
    private List<String> exist_code_type;
    private int now_code_type;
    private boolean issupport;
    private boolean isopen;

    public List<String> getExist_code_type() {
        return exist_code_type;
    }

    public void setExist_code_type(List<String> exist_code_type) {
        this.exist_code_type = exist_code_type;
    }

    public int getNow_code_type() {
        return now_code_type;
    }

    public void setNow_code_type(int now_code_type) {
        this.now_code_type = now_code_type;
    }

    public boolean isIssupport() {
        return issupport;
    }

    public void setIssupport(boolean issupport) {
        this.issupport = issupport;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public void setIsopen(boolean isopen) {
        this.isopen = isopen;
    }
}
