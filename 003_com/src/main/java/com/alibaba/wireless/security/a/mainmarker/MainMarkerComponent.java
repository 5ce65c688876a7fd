package com.alibaba.wireless.security.a.mainmarker;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Marker component interface of the "main" module.
 *
 */
@ModuleInfo(name = "main")
public interface MainMarkerComponent extends SecurityComponent {
}
