/*
 * Serializable object whose constructor accepts any source but keeps nothing from it.
 */
package app.tv;

import java.io.Serializable;

public class BackupItem implements Serializable {
    public BackupItem(Object source) {
        // Nop
    }
}
