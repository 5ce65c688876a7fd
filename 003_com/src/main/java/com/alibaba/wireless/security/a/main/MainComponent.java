/*
 * Declares the "main" module's component interface, holding three constant two-byte arrays that
 * any implementer or caller can read.
 */
package com.alibaba.wireless.security.a.main;

import com.alibaba.wireless.security.api.SecurityComponent;
import com.alibaba.wireless.security.framework.ModuleInfo;

/**
 * Define security component interface.
 *
 */
@ModuleInfo(name = "main")
public interface MainComponent extends SecurityComponent {
    byte[] keyOne = new byte[] {0, 1};
    byte[] keyTwo = new byte[] {0, 2};
    byte[] keyThree = new byte[]{0, 3};
}
