package com.alibaba.wireless.security.api;

/**
 * Stand-in for the security SDK's component marker: the interface that every security component extends.
 */
public interface SecurityComponent {
}
