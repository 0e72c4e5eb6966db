/*
 * Delivers a fetched list of items, or an error code and message.
 */
package bridge.api;

import java.util.ArrayList;

public interface ListCallback {
    public void onList(ArrayList items);
    public void onError(int errorCode, String errorMessage);
}
