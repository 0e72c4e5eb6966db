/*
 * A clickable text span that, when tapped, forwards the click to an accessibility node by
 * performing the stored action id with a Bundle holding this span's id under the key
 * ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package app.a11y;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleClickSpan extends ClickableSpan {
    private final int callbackId;
    private final int spanId;
    private final AccessibilityNodeInfoCompat callback;

    public AccessibleClickSpan(int spanId, AccessibilityNodeInfoCompat callback, int callbackId) {
        this.spanId = spanId;
        this.callback = callback;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        // The tapped view is not used; the node and action id fixed at construction decide what
        // runs.
        this.callback.performAction(this.callbackId, args);
    }
}
