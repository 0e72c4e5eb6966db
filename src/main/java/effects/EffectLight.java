/*
 * Holds one light's disco setting within a group; being Serializable, it can be written with Java
 * object serialization.
 */
package effects;

import java.io.Serializable;

/** Disco setting of one light in a group: colour and mode (0 off, 1..6 frequency band). */
public class EffectLight implements Serializable {
    public String groupId;
    public String lightId;
    public int color;
    public int mode;

    public EffectLight(String groupId, String lightId, int color, int mode) {
        this.groupId = groupId;
        this.lightId = lightId;
        this.color = color;
        this.mode = mode;
    }
}
