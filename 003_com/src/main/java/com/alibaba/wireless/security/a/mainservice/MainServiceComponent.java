package com.alibaba.wireless.security.a.mainservice;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Define security component interface.
 *
 */
@ModuleInfo(name = "main")
public interface MainServiceComponent extends SecurityComponent {
}
