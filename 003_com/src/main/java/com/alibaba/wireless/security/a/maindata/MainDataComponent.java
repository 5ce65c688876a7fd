package com.alibaba.wireless.security.a.maindata;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.api.SecurityException;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Define component interface.
 */
@ModuleInfo(name = "main")
public interface MainDataComponent extends SecurityComponent {

    /**
     * Obtain the signature token.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    String getToken() throws SecurityException;

    /**
     * Obtain the session key.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    String getSession() throws SecurityException;

    /**
     * Get the security payload.
     *
     * @return binary format payload
     * @throws SecurityException if exception occurs at runtime
     */
    byte[] getPayload() throws SecurityException;
}
