package com.alibaba.wireless.security.a.tokenprovider;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.api.SecurityException;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Component interface of the "main" module.
 *
 */
@ModuleInfo(name = "main")
public interface TokenProviderComponent extends SecurityComponent {

    /**
     * Get the signature token.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    String getToken() throws SecurityException;

}
