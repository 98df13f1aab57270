/*
 * Plays a looping engine sound that follows a drone, updated once per tick. The sound fades in
 * over MAX_FADE ticks and fades out once the engine stops, then stops itself; it also stops at
 * once if the drone is removed or there is no local player. Pitch follows the drone's power plus a
 * Doppler-like shift taken from the smoothed distance to the camera, and is forced to 1 while the
 * local player pilots this drone through a held monitor.
 */
package net.garrania.client.sound;

import net.garrania.entity.DroneEntity;
import net.garrania.item.MonitorItem;
import net.garrania.registry.ModSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Looping engine sound that follows a drone.
 */
public class DroneEngineSound extends AbstractTickableSoundInstance {
	private static final float ENGINE_SOUND_VOLUME = 0.4f;
	private static final int MAX_FADE = 3;
    private final DroneEntity drone;
    private int fade;
    /**
     * Once set, this is never cleared, so a restarted engine does not stop the fade-out.
     */
    private boolean die;
	private double lastDistance = -1;

	public DroneEngineSound(DroneEntity drone) {
		super(ModSounds.DRONE_ENGINE.get(), SoundSource.AMBIENT, drone.getRandom());
		this.drone = drone;
		looping = true;
        delay = 0;
    }
    
    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
		if (drone.isRemoved() || player == null) {
            stop();
            return;
        }

        if (!drone.engineRunning()) die = true;

        if (die) {
            if (fade <= 0) {
                stop();
                return;
            }
            fade--;
        } else if (fade < MAX_FADE) fade++;

		x = drone.getX();
		y = drone.getY();
		z = drone.getZ();
        
        final float power = drone.getPower();

        // Piecewise pitch: power 0.25 gives 0.7, 0.75 gives 0.9, 1.2 stays 1.2, and anything above
        // 1.5 is capped at 1.5. Both branches give 0.8 at power 0.5.
        float enginePitch = power < 0.5f
            ? (0.6f + power * 0.4f)
            : (power <= 1.0f
            ? (0.8f + (power - 0.5f) * 0.4f)
            : Math.min(power, 1.5f));
        
        this.pitch = Math.abs(enginePitch);
        // Volume scales with the fade step (0–3) and ramps in over the player's first 100 ticks.
        // For example, power 1 at full fade gives 1 × 0.4 × 3 × 1 = 1.2.
        this.volume = Math.abs(power) * ENGINE_SOUND_VOLUME * fade * Mth.clamp(0.01f * player.tickCount, 0, 1);

		Vec3 cameraPos = minecraft.gameRenderer.getMainCamera().getPosition();
		double distance = drone.position().distanceTo(cameraPos);
        // Each tick moves the smoothed distance 35% toward the new one. The first tick takes the
        // raw distance and adds no shift.
        double lerpedDistance = lastDistance < 0 ? distance : Mth.lerp(0.35, lastDistance, distance);
		
		// Doppler-like shift: approaching raises the pitch, receding lowers it.
		this.pitch += 0.16 * Math.atan(lastDistance < 0 ? 0 : (lastDistance - lerpedDistance));
		
		lastDistance = lerpedDistance;
		
		if (cameraOnThisDrone()) this.pitch = 1f;
    }

	/** Whether the local player is piloting this drone through a held monitor. */
	private boolean cameraOnThisDrone() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) return false;
		ItemStack held = player.getMainHandItem();
		return MonitorItem.isPiloting(held)
			&& drone.getUUID().equals(MonitorItem.linkedDrone(held));
	}
}
