/*
 * Logging helpers: messages go to standard output or standard error, and stack traces go to
 * standard error.
 */
package com.daldevo.license.api;

class Debug {
    static void debug(String message) {
        System.out.println(message);
    }

    static void printError(String message) {
        System.err.println(message);
    }

    static void printException(Exception e) {
        e.printStackTrace();
    }
}
