// Stand-in for the platform: how many distinct users have uploaded, entered a knowledge center and downloaded.
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.Engine;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserStatistics {
    private final Set<String> uploaded = new HashSet<>(), entered = new HashSet<>(), downloaded = new HashSet<>();

    /** Counted from the recorded events (a new version counts as an upload). */
    public UserStatistics(List<Engine.Event> events) {
        for (Engine.Event e : events) {
            if (e.kind.equals("upload") || e.kind.equals("version")) uploaded.add(e.username);
            else if (e.kind.equals("enter")) entered.add(e.username);
            else if (e.kind.equals("download")) downloaded.add(e.username);
        }
    }

    public Integer getNumberOfUsersWhoHaveUploaded() { return uploaded.size(); }
    public Integer getNumberOfUsersWhoHaveEntered() { return entered.size(); }
    public Integer getNumberOfUsersWhoHaveDownloaded() { return downloaded.size(); }
}
