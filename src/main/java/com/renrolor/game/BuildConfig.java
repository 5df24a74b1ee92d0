package com.renrolor.game;

/**
 * 版本配置常量
 *
 * 使用方式:
 *   BuildConfig.VERSION_NAME     — 版本号字符串
 *   BuildConfig.VERSION_CODE     — 版本号整数
 *   BuildConfig.BUILD_TIME      — 编译时间戳
 *   BuildConfig.BUILD_TYPE      — release / debug
 *   BuildConfig.IS_DEBUG        — 是否为调试版本
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0-debug-20260704195422";
    public static final long BUILD_TIME = 1783175062021L;
    public static final String BUILD_TYPE = "debug";
    public static final boolean IS_DEBUG = true;

    // 调试开关
    public static final boolean SKIP_SPLASH = true;
    public static final boolean SHOW_DEBUG_OVERLAY = true;
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final String APPLICATION_ID = "com.renrolor.game.debug";
}
