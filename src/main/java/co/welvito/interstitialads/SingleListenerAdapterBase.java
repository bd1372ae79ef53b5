/*
 * Lets several providers share an SDK that accepts only one listener. A subclass wraps that
 * listener and calls the protected report methods. Load results go to every registered load
 * listener, while show events go only to the listener passed to show last. getInstance keeps one
 * instance per subclass, created through its no-arg constructor.
 */
package co.welvito.interstitialads;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For SDKs with one process-wide listener: load events go to every provider registered for them,
 * show events to the provider shown last. One instance per subclass.
 */
public abstract class SingleListenerAdapterBase {

    public interface OnSingleListenerLoadEvents {
        void onLoadSuccess();

        void onLoadFail(String error);
    }

    public interface OnSingleListenerShowEvents {
        void onStart();

        void onClose();

        void onClick();

        void onRewardComplete();

        void onShowFailed();
    }

    /**
     * Keyed by the concrete subclass and guarded by the lock of the synchronized getInstance.
     */
    private static final Map<Class<?>, SingleListenerAdapterBase> instances = new HashMap<>();

    /**
     * Copy-on-write, so reports can iterate while providers register from other threads.
     */
    private final List<OnSingleListenerLoadEvents> loadListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile. Each report copies it to a local first, so the null check and the call use the
     * same listener.
     */
    private volatile OnSingleListenerShowEvents shownListener;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends SingleListenerAdapterBase> T getInstance(Class<T> clazz) {
        SingleListenerAdapterBase instance = instances.get(clazz);
        if (instance == null) {
            try {
                // Subclasses need a no-arg constructor, which may be private. Without one,
                // getInstance throws IllegalStateException.
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + clazz.getName(), e);
            }
            instances.put(clazz, instance);
        }
        return (T) instance;
    }

    public void addLoadEventsListener(OnSingleListenerLoadEvents listener) {
        // Registering the same listener again is ignored, so its load events are not doubled.
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    /**
     * Show events from now on go to this provider.
     */
    public void show(OnSingleListenerShowEvents listener) {
        // Replaces the previous listener, so late events from an earlier show go to the new one.
        shownListener = listener;
    }

    protected void loadSuccess() {
        for (OnSingleListenerLoadEvents listener : loadListeners) {
            listener.onLoadSuccess();
        }
    }

    protected void loadFail(String error) {
        for (OnSingleListenerLoadEvents listener : loadListeners) {
            listener.onLoadFail(error);
        }
    }

    protected void start() {
        // Reports that arrive with no shown listener are dropped.
        OnSingleListenerShowEvents listener = shownListener;
        if (listener != null) {
            listener.onStart();
        }
    }

    protected void close() {
        OnSingleListenerShowEvents listener = shownListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    protected void click() {
        OnSingleListenerShowEvents listener = shownListener;
        if (listener != null) {
            listener.onClick();
        }
    }

    protected void rewardComplete() {
        OnSingleListenerShowEvents listener = shownListener;
        if (listener != null) {
            listener.onRewardComplete();
        }
    }

    protected void showFailed() {
        OnSingleListenerShowEvents listener = shownListener;
        if (listener != null) {
            listener.onShowFailed();
        }
    }
}
