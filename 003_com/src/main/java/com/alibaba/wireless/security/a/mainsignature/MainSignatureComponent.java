package com.alibaba.wireless.security.a.mainsignature;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.api.SecurityException;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Define security signature component interface.
 *
 */
@ModuleInfo(name = "main")
public interface MainSignatureComponent extends SecurityComponent {

    /**
     * Obtain the signature code.
     *
     * @throws SecurityException if exception occurs at runtime
     */
    String getCode() throws SecurityException;

}
