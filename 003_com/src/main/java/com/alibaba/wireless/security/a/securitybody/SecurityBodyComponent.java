package com.alibaba.wireless.security.a.securitybody;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Component interface of the "securitybody" module.
 *
 */
@ModuleInfo(name = "securitybody")
public interface SecurityBodyComponent extends SecurityComponent {
}
