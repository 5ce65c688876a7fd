/*
 * Static entry points to the native container: startPcdn hands the work to a ContainerStarter
 * thread, and the other methods call Container directly only when its loaded flag is set. The
 * address methods return the resource argument unchanged when the library is not loaded or the
 * native call fails.
 */
package com.aliyun.pcdnsdk;

import android.content.Context;
import android.util.Log;

public final class PcdnClient {
    /**
     * start pcdn
     * @param deviceId Device id or user id
     * @return int Status code:
     *         0 --> start container task successfully;
     *         -1 --> the container library is unavailable or an argument is null.
     */
    public static int startPcdn(Context context, String deviceId, String resource, String key, String mode, String tag) {
        // key, mode and tag may be null, and ContainerStarter defaults mode and tag. A return of 0
        // only means the checks passed; the container's own start result is not reported here.
        if (Container.loaded && context != null && resource != null && deviceId != null) {
            try {
                new Thread(new ContainerStarter(context, resource, key, mode, tag, deviceId)).start();
            } catch (Exception ex) {
                String msg = "启动" + deviceId + "异常";
            }
            return 0;
        }
        return -1;
    }

    /**
     * Resolve the address
     */
    public static String resolveAddress(String input, String resource, int port) {
        Log.i("PCDN_TAG", "pcdnAddress in: " + input + " " + resource + " " + port);
        if (Container.loaded) {
            try {
                // The input string is also passed as the fourth argument, the slot that
                // resolveAddressWithTag fills with its tag.
                resource = Container.pcdn_address(input, resource, port, input);
                Log.i("PCDN_TAG", "pcdnAddress out: " + input + " " + resource);
            } catch (Error|Exception ignore) {
            }
        }
        return resource;
    }

    public static String resolveAddressWithTag(String input, String resource, String tag) {
        Log.i("PCDN_TAG", "pcdnAddress in: " + input + " " + resource);
        if (Container.loaded) {
            try {
                // The port is fixed at 0 here.
                resource = Container.pcdn_address(input, resource, 0, tag);
                Log.i("PCDN_TAG", "pcdnAddress out: " + input + " " + resource);
            } catch (Error|Exception ignore) {
            }
        }
        return resource;
    }

    public static String fetchPcdnValue(String key, String def, String resource) {
        if (Container.loaded) {
            try {
                return Container.pcdn_get(key,def, resource);
            } catch (Error|Exception ignore) {
            }
        }
        return resource;
    }
}
