package com.welrador.zinny;

import com.welrador.zinny.infodesk.InfodeskData;

import java.util.List;

/**
 * What the notice and update managers read from the infodesk.
 */
public class NZInfodesk {
    private final InfodeskData infodeskData;

    public NZInfodesk(InfodeskData infodeskData) {
        this.infodeskData = infodeskData;
    }

    /** The notices in order, each with title, message and finish. */
    public List<InfodeskData> getNotices() {
        return infodeskData.getDataList("notices");
    }

    /** minVersion, recommendedVersion and marketUrl. */
    public InfodeskData getAppUpdate() {
        return infodeskData.getData("appUpdate");
    }

    @Override
    public String toString() {
        return "NZInfodesk" + infodeskData;
    }
}
