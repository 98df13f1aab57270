// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.object.GeoBone: a named bone with its Y rotation.
package software.bernie.geckolib.cache.object;

public class GeoBone {
    private final String name;
    private float rotY;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }
}
