// Stand-in for CBC:AT's com.dsvv.cbcat.config.CBCATConfigs: the server config, set by the host (null until then).
package com.dsvv.cbcat.config;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CBCATConfigs {
    public static Server SERVER;

    private CBCATConfigs() {}

    public static final class Server {
        public final BigCannons bigCannons = new BigCannons();
    }

    public static final class BigCannons {
        public final AtomicBoolean disablePhysicRework = new AtomicBoolean(false);
    }
}
