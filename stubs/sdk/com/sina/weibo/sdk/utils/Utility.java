// Stand-in for the Weibo SDK's Utility (not Sina's code): written for this project;
// only the GUID helper the app uses.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    // A new random id on every call.
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
