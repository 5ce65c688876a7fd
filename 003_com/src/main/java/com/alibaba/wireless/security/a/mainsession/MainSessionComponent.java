package com.alibaba.wireless.security.a.mainsession;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.api.SecurityException;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Session component interface of the "main" module.
 *
 */
@ModuleInfo(name = "main")
public interface MainSessionComponent extends SecurityComponent {

    /**
     * Get the signature token.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    @Deprecated
    public String getLegacyToken() throws SecurityException;

    /**
     * Get the session id.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    public String getSessionId() throws SecurityException;

    /**
     * Refresh the session id.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    public void refresh() throws SecurityException;

    /**
     * Session status.
     *
     * @throws SecurityException if exception occurs at runtime
    */
    public int getStatus() throws SecurityException;

    /**
     * Clear session.
     *
     * @throws SecurityException if exception occurs at runtime
    */
    public void clearSession() throws SecurityException;
    
    /**
     * start service.
     *
     * @throws SecurityException if exception occurs at runtime
    */
    public void start() throws SecurityException;
    
    /**
     * stop service.
     *
     * @throws SecurityException if exception occurs at runtime
    */
    public void stop() throws SecurityException;
}
