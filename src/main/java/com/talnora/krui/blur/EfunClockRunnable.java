/*
 * Base for a clock task: run calls atTime once, and stop clears the isRun flag, which atTime can
 * poll.
 */
package com.talnora.krui.blur;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description : 监听闹钟线程类
 */

public abstract class EfunClockRunnable implements Runnable{

    AtomicBoolean isRun = new AtomicBoolean(true);

    @Override
    public void run() {
        atTime();
    }

    public abstract  void atTime();

    public abstract void changeScreen(int w,int h);

    public void stop(){
        isRun.set(false);
    }
}
