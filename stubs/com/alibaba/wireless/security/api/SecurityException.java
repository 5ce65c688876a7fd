package com.alibaba.wireless.security.api;

/**
 * Stand-in for the security SDK's checked exception, thrown by its component calls.
 */
@SuppressWarnings("serial")
public class SecurityException extends Exception {
}
