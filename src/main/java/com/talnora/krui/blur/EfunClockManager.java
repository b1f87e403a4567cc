/*
 * Singleton that runs at most one EfunClockRunnable on its own thread and keeps the last screen
 * size for it. startClock is ignored while a clock is registered, and stopClock signals that clock
 * to stop and frees the slot. setScreen only stores width and height, and refreshScreen pushes the
 * stored pair to the running clock through changeScreen.
 */
package com.talnora.krui.blur;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 定时轮询
 */

public class EfunClockManager {

    private static EfunClockManager manager = new EfunClockManager();

    public static EfunClockManager getInstance() {
        return manager;
    }

    private List<EfunClockRunnable> clockList = new ArrayList<>();  //定时器，必须只有一个在运行

    private Object object = new Object();

    /**
     * Both sizes stay 0 until setScreen is called; getScreen returns a new array on each call.
     */
    private int width = 0;

    private int height = 0;

    private EfunClockManager() {

    }

    /**
     * Each method here locks both the instance and object, so these calls never interleave.
     */
    public synchronized void startClock(EfunClockRunnable runnable) {
        synchronized (object) {
            if (clockList.size() <= 0) {
                clockList.add(runnable);
                new Thread(clockList.get(0)).start();
            }
        }
    }

    public synchronized void stopClock() {

        synchronized (object) {
            // Only signals the running clock through its flag, if one runs, then frees the slot
            // for the next startClock.
            if (clockList.size() > 0) {
                clockList.get(0).stop();
            }
            clockList.clear();
        }
    }

    public synchronized void setScreen(int w, int h) {
        synchronized (object) {
            Log.i("krui_dev", "设置宽:" + w + "  高:" + h);
            width = w;
            height = h;
        }
    }

    public synchronized void refreshScreen() {

        synchronized (object) {
            if (clockList != null && clockList.size() > 0) {
                clockList.get(0).changeScreen(width, height);
            }
        }
    }

    public synchronized int[] getScreen() {

        synchronized (object) {
            return new int[]{width, height};
        }
    }
}
