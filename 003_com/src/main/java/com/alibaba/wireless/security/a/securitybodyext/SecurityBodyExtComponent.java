package com.alibaba.wireless.security.a.securitybodyext;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Component interface of the "securitybody" module.
 *
 */
@ModuleInfo(name = "securitybody")
public interface SecurityBodyExtComponent extends SecurityComponent {
}
