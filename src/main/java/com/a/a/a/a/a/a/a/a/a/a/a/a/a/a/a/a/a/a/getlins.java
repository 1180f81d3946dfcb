package com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a;

import app.live.AppConfig;

/**
 * The activation panel's base address, which the screens ask for under this name: the one in
 * the app's settings (AppConfig.apiBaseUrl).
 */
public class getlins {

    public static String getlin() {
        return AppConfig.apiBaseUrl;
    }
}
