// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RenderLevelStageEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    /**
     * Stage is a fixed enum of four values in this stub, while NeoForge's Stage is a class with
     * more stages.
     */
    public enum Stage { AFTER_SKY, AFTER_ENTITIES, AFTER_WEATHER, AFTER_LEVEL }

    private final Stage stage;
    private final Matrix4f modelViewMatrix, projectionMatrix;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        this.stage = stage;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public Stage getStage() { return stage; }

    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public Matrix4f getProjectionMatrix() { return projectionMatrix; }
}
