// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: tracks tickable sounds, no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<TickableSoundInstance> playing = new ArrayList<>();

    // Only tickable sounds are kept (they end by stopping); others have no duration here and end at once.
    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && !t.isStopped() && !playing.contains(t)) playing.add(t);
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    /** Host (also called by Minecraft.tick): ticks the playing sounds and drops stopped ones. */
    public void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(playing)) {
            if (!sound.isStopped()) sound.tick();
            if (sound.isStopped()) playing.remove(sound);
        }
    }

    /** Host: the sounds playing now. */
    public List<TickableSoundInstance> playing() { return playing; }
}
