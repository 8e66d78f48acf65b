/*
 * Stand-in for the publisher's OneFunction SDK (not available here). Its lifecycle hooks do
 * nothing.
 */
package com.pwrd.onefunction.open;

public class OneFunctionSDK {

    public static void onStart() {
    }

    public static void onStop() {
    }
}
