/*
 * Dispatches named notifications to registered observers, with one manager per thread obtained
 * through getCurrentNotificationManager. Observers are registered per name, at most once each by
 * identity, and receive onRemove when unregistered by name or as an observer. postNotification
 * calls handlers in registration order and tolerates a handler that unregisters itself during the
 * call.
 */
package com.mitara.smengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class NotificationManager
{
    public static interface Observer
    {
        public void handleNotification(String name,Notification obj);
        public void onRemove(String name);
    }

    private HashMap<String,ArrayList<Observer>> mObserverMap = new HashMap<String, ArrayList<Observer>>();
    /**
     * Because the instance lives in a ThreadLocal, observers added on one thread are never reached
     * by posts made from another thread.
     */
    private static ThreadLocal<NotificationManager> mNotificationManager = new ThreadLocal<NotificationManager>();

    public static NotificationManager getCurrentNotificationManager()
    {
        NotificationManager retManager = mNotificationManager.get();
        if (retManager == null)
        {
            retManager = new NotificationManager();
            mNotificationManager.set(retManager);
        }

        return retManager;
    }

    private NotificationManager()
    {
    }

    /**
     * 需要手动调用removeObserver移除obs对notificationName的注册，否则随着postNotification会导致用无用的（甚至已经被销毁的）对象和值。
     * @param notificationName
     * @param obs
     */
    public void addObserver(String notificationName,Observer obs)
    {
        if (obs != null)
        {
            ArrayList<Observer> observerList = mObserverMap.get(notificationName);
            if (observerList != null)
            {
                // Duplicate detection uses reference equality, so the same observer registered
                // twice for a name is notified only once per post.
                boolean inList = false;
                for (int i = 0; i < observerList.size(); i++)
                {
                    Observer tmpObserver = observerList.get(i);
                    if (tmpObserver == obs)
                    {
                        inList = true;
                        break;
                    }
                }

                if (!inList)
                {
                    observerList.add(obs);
                }
            }
            else
            {
                observerList = new ArrayList<Observer>();
                mObserverMap.put(notificationName, observerList);
                observerList.add(obs);
            }
        }
    }

    /**
     * Each observer gets onRemove for this name before the list is emptied and the name's entry is
     * dropped.
     */
    public void removeObserver(String notificationName)
    {
        ArrayList<Observer> observerList = mObserverMap.get(notificationName);
        if (observerList != null)
        {
            for (int i = 0; i < observerList.size(); i++)
            {
                Observer obs = observerList.get(i);
                obs.onRemove(notificationName);
            }

            observerList.clear();
            mObserverMap.remove(notificationName);
        }
    }

    /**
     * Drops obs from every name it is registered under and calls onRemove once per such name;
     * names whose lists become empty keep their entry in the map.
     */
    public void removeObserver(Observer obs)
    {
        if (obs != null)
        {
            Set<String> keySet = mObserverMap.keySet();
            for (String key : keySet)
            {
                ArrayList<Observer> observerList = mObserverMap.get(key);
                // Collecting into removeList and removing after the scan leaves the index loop
                // unaffected.
                ArrayList<Observer> removeList = new ArrayList<Observer>();
                for (int i = 0; i < observerList.size(); i++)
                {
                    Observer tmpObserver = observerList.get(i);
                    if (tmpObserver == obs)
                    {
                        removeList.add(tmpObserver);
                        tmpObserver.onRemove(key);
                        break;
                    }
                }

                observerList.removeAll(removeList);
            }
        }
    }

    /**
     * Looks up observers for the name and calls each in list order; an unknown name does nothing.
     */
    public void postNotification(String notificationName,Notification obj)
    {
        ArrayList<Observer> observerList = mObserverMap.get(notificationName);
        if (observerList != null)
        {
            for (int i = 0; i < observerList.size(); i++)
            {
                Observer obs = observerList.get(i);
                obs.handleNotification(notificationName, obj);
                // If the handler removed itself, the next observer has moved to this index.
                if (i >= observerList.size() || observerList.get(i) != obs)
                {
                    // Example: with list [A, B, C], A removes itself at i=0, leaving [B, C];
                    // get(0) is B, so i goes to -1 and the loop's i++ brings it back to 0, so B is
                    // still notified.
                    i--;
                }
            }
        }
    }
}
