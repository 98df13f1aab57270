// Stand-in for Create 6's com.simibubi.create.infrastructure.config.AllConfigs: the server kinetics config (host may change it).
package com.simibubi.create.infrastructure.config;

import java.util.concurrent.atomic.AtomicInteger;

public class AllConfigs {
    private static final CServer SERVER = new CServer();

    public static CServer server() { return SERVER; }

    public static class CServer {
        public final CKinetics kinetics = new CKinetics();
    }

    public static class CKinetics {
        public final AtomicInteger maxRotationSpeed = new AtomicInteger(256);
    }
}
