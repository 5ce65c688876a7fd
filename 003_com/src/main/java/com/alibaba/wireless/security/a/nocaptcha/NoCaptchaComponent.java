package com.alibaba.wireless.security.a.nocaptcha;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Define security component interface.
 *
 */
@ModuleInfo(name = "nocaptcha")
public interface NoCaptchaComponent extends SecurityComponent {
}
