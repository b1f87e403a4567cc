/*
 * Finds out, once per process, which methods of a configured delegate class carry the
 * RunBeforeSuper annotation. On first use, getInstance reads SDK.conf through SdkUtils, pulls the
 * delegate class name from SDKConfig[0].SDKOtherConfig.WydDelegate, loads that class by reflection
 * and stores the names of its annotated methods. Later lookups only check names against that
 * stored list. Methods are matched by name alone, so one annotated overload marks every method
 * with that name.
 */
package com.privelix.util;

import android.util.Log;

import com.zenbevio.wydsdk.SdkUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

/** This Class provides {@link #getIsMethodRunBeforeSuper(String)} to tell whether a method of the
 * configured delegate class is annotated with {@link RunBeforeSuper}.
 */
public class RunBeforeSuperUtil {
    static final String TAG = "RunBeforeSuperUtil";
    private static RunBeforeSuperUtil instance = null;
    /**
     * Filled once by getMethodsRunBeforSuper and never cleared; it stays empty if the config or
     * the class cannot be read.
     */
    ArrayList<String> arrMethodNames = new ArrayList<String>();
    String classNameDelegate = null;

    private RunBeforeSuperUtil() {
        super();
    }

    public static RunBeforeSuperUtil getInstance() {
        // Lazy creation with no locking; initial() runs on the first call and needs
        // WydExtenderBase.getActivity() to supply an Activity at that moment.
        if (null == instance) {
            instance = new RunBeforeSuperUtil();
            instance.initial();
        }

        return instance;
    }

    public static boolean getIsMethodRunBeforeSuper(String name) {
        boolean retVal = false;
        if (getInstance().arrMethodNames.contains(name)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Reads the delegate class name from "SDKOtherConfig"."WydDelegate", or returns an empty string.
     */
    String getClassNameDelegate(String content) {
        // Stays as the result whenever SDKConfig, SDKOtherConfig or WydDelegate is absent, or the
        // JSON fails to parse.
        String retVal = "";
        try {
            JSONObject root = new JSONObject(content);
            Log.i(TAG, root.toString());
            if (root.has("SDKConfig")) {
                JSONArray arr = root.getJSONArray("SDKConfig");
                Log.i(TAG, arr.toString());
                JSONObject joCfg0 = arr.getJSONObject(0);
                Log.i(TAG, joCfg0.toString());
                if (joCfg0.has("SDKOtherConfig")) {
                    JSONObject jsonOther = joCfg0.getJSONObject("SDKOtherConfig");
                    Log.i(TAG, jsonOther.toString());
                    if (jsonOther.has("WydDelegate")) {
                        retVal = jsonOther.getString("WydDelegate");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "ClassNameDelegate = " + retVal);

        return retVal;
    }

    void initial() {
        String content = SdkUtils.getResFileContent("SDK.conf", WydExtenderBase.getActivity());
        classNameDelegate = getClassNameDelegate(content);

        getMethodsRunBeforSuper();
    }

    void getMethodsRunBeforSuper() {
        try {
            // Accepts class names written with slashes, so "com/a/Delegate" becomes
            // "com.a.Delegate".
            String newClassName = classNameDelegate.replace("/", ".");
            // Read the class's methods that using RunBeforeSuper Annotation.
            Class<?> clazz = Class.forName(newClassName);
            // getDeclaredMethods returns only methods declared on this class, so annotated methods
            // inherited from a superclass are not recorded.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(RunBeforeSuper.class)) {
                    arrMethodNames.add(method.getName());
                }
            }
        } catch (ClassNotFoundException e) {
            // When the class cannot be loaded, the list stays empty and every lookup returns
            // false.
            e.printStackTrace();
        }

    }
}
