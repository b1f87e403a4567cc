package com.example.oss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090014;
        public static final int activity_vertical_margin=0x7f090051;
    }
    public static final class id {
        public static final int action_settings=0x7f0d0284;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001a;
    }
    public static final class menu {
        public static final int main=0x7f0f0001;
    }
    public static final class string {
        public static final int action_settings=0x7f0801b7;
        public static final int app_name=0x7f0801b9;
        public static final int hello_world=0x7f080211;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000b;
        public static final int AppTheme=0x7f0a00a0;
    }
}
