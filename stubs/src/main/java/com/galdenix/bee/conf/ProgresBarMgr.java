// Stand-in for the host POS program's progress bar notifier (com.galdenix.bee.conf.ProgresBarMgr).
package com.galdenix.bee.conf;

import java.util.Observable;

/**
 * Tells the registered progress views (java.util.Observer) that the progress has changed.
 */
@SuppressWarnings("deprecation")
public class ProgresBarMgr extends Observable {

    private static ProgresBarMgr instance;

    public static synchronized ProgresBarMgr getInstance() {
        if (instance == null) {
            instance = new ProgresBarMgr();
        }
        return instance;
    }

    public void notifyObserver() {
        setChanged();
        notifyObservers();
    }
}
