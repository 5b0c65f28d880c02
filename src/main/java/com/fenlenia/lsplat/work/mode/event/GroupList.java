/*
 * Adds the account's Group list to a Result reply; each Group carries its own device list, and the
 * outer list stays null until set.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.Group;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 2013: the device groups of the account.
 */
public class GroupList extends Result {
    private List<Group> groups;

    public GroupList(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
