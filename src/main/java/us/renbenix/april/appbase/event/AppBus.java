/*
 * One shared Observable that delivers each posted object to every registered observer,
 * synchronously on the posting thread.
 */
package us.renbenix.april.appbase.event;

import java.util.Observable;

/**
 * The app-wide event bus: observers get every event posted on it.
 */
public class AppBus extends Observable {
    private static final AppBus instance = new AppBus();

    public static AppBus getInstance() {
        return instance;
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    public void post(Object event) {
        setChanged();
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // again.
        notifyObservers(event);
    }
}
