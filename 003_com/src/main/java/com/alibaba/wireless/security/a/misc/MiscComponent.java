/*
 * Declares the "misc" module's component interface, which adds nothing to SecurityComponent.
 */
package com.alibaba.wireless.security.a.misc;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

@ModuleInfo(name = "misc")
public interface MiscComponent extends SecurityComponent {
}
