package com.pelvatro.dataModels;

/**
 * d() discards its arguments, so nothing passed to it ever appears in the log.
 */
public class Logs {
    // Debug logging is disabled; calls are no-ops
    public static void d(String message, String errorMessage){
    }
}
