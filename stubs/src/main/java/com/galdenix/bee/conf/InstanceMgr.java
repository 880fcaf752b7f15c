// Stand-in for the host POS program's instance registry (com.galdenix.bee.conf.InstanceMgr).
package com.galdenix.bee.conf;

import com.galdenix.bee.bl.InstanceObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of cached instances that drop their state when notified.
 */
public class InstanceMgr {

    private static InstanceMgr instance;

    private final List<InstanceObserver> observers = new CopyOnWriteArrayList<>();

    public static synchronized InstanceMgr getInstance() {
        if (instance == null) {
            instance = new InstanceMgr();
        }
        return instance;
    }

    public void addObserver(InstanceObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Object observer) {
        observers.remove(observer);
    }

    /**
     * Calls doUpdate on every registered observer.
     */
    public void notifyObserver() {
        for (InstanceObserver observer : observers) {
            observer.doUpdate();
        }
    }
}
