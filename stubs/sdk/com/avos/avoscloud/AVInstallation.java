// Stand-in for LeanCloud's AVInstallation (not LeanCloud's code): written for this project;
// one installation per process with a random id kept for the life of the process.
package com.avos.avoscloud;

import java.security.SecureRandom;

public class AVInstallation {
    // The id is made once, when the class loads, and kept; there is no storage behind it.
    private static final String OBJECT_ID;

    static {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder(24);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        OBJECT_ID = hex.toString();
    }

    private static final AVInstallation CURRENT = new AVInstallation();

    private AVInstallation() {
    }

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    // 24 lowercase hex characters, the same for every call in this process.
    public String getObjectId() {
        return OBJECT_ID;
    }
}
