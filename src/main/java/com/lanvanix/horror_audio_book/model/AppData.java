/*
 * Holds an app's name and package; Gson writes a list of them as a JSON array of objects keyed
 * appName and packageName.
 */
package com.lanvanix.horror_audio_book.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * One stored app: its name and package.
 */
public class AppData {
    private String appName;
    private String packageName;

    public AppData(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public static String getJsonFromArrayList(List<AppData> appDatas) {
        return new Gson().toJson(appDatas);
    }
}
