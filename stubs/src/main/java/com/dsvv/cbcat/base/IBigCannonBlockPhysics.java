// Stand-in for CBC:AT's com.dsvv.cbcat.base.IBigCannonBlockPhysics: a cannon block taking part in CBC:AT's bore physics.
package com.dsvv.cbcat.base;

public interface IBigCannonBlockPhysics {
    /** Velocity (blocks per tick) a shell loses passing this block. */
    float getFriction();
}
