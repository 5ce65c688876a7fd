package com.alibaba.wireless.security.a;

/**
 * Stand-in for the security guard SDK's exception (obfuscated name), caught around its calls.
 */
@SuppressWarnings("serial")
public class b_2 extends RuntimeException {
}
