// Stand-in for Going Ballistic's org.hectoris919.CBCGoingBallistic.Config: the one option the mod reads, set by the host.
package org.hectoris919.CBCGoingBallistic;

public final class Config {
    /** Host-settable; when true Going Ballistic leaves CBC's velocities alone. */
    public static boolean disableRealisticBallistics = false;

    private Config() {}

    public static boolean disableRealisticBallistics() {
        return disableRealisticBallistics;
    }
}
