package com.privelix.push.util;

/**
 * Message codes sent to the push handler.
 */
public class Common {
    /**
     * Used as Message.what, so each value must stay distinct.
     */
    public static final int REGISTER = 0;
    public static final int UNREGISTER = 1;
    public static final int OTHERS = 2;
    public static final int SETTAG = 3;
    public static final int DELETETAG = 4;
}
