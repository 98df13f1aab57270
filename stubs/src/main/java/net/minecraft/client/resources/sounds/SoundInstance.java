// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    double getX();

    double getY();

    double getZ();

    float getVolume();

    float getPitch();

    boolean isLooping();
}
