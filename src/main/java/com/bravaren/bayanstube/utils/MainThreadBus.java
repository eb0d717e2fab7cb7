package com.bravaren.bayanstube.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single Otto bus. Events may be posted from any thread but always reach subscribers on
 * the main thread; register and unregister are inherited unchanged.
 */
public class MainThreadBus extends Bus
{
    private static MainThreadBus instance;

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private MainThreadBus()
    {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized MainThreadBus getInstance()
    {
        if(instance == null)
            instance = new MainThreadBus();

        return instance;
    }

    /**
     * On the main thread the event is delivered before this returns; from any other thread it is
     * queued on the main looper and delivered later.
     */
    @Override
    public void post(final Object event)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            super.post(event);
        }
        else
        {
            mainThreadHandler.post(() -> MainThreadBus.super.post(event));
        }
    }
}
