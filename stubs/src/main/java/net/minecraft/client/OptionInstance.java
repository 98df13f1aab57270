// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance: a settable value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) { value = initial; }

    public T get() { return value; }

    /**
     * Stores any value; the game rejects values the option does not allow and runs its update
     * callback.
     */
    public void set(T value) { this.value = value; }
}
