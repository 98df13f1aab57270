// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (no audio).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements TickableSoundInstance {
    protected final SoundEvent sound;
    protected double x, y, z;
    protected float volume = 1f, pitch = 1f;
    protected boolean looping;
    protected int delay;
    private boolean stopped;

    /**
     * Source and random are dropped, unlike Minecraft, which keeps both on the instance.
     */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
    }

    protected final void stop() { stopped = true; }

    @Override
    public boolean isStopped() { return stopped; }

    @Override
    public double getX() { return x; }

    @Override
    public double getY() { return y; }

    @Override
    public double getZ() { return z; }

    @Override
    public float getVolume() { return volume; }

    @Override
    public float getPitch() { return pitch; }

    @Override
    public boolean isLooping() { return looping; }
}
