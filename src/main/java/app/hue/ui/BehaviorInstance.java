package app.hue.ui;

import android.os.AsyncTask;

import java.io.Serializable;
import java.util.Locale;

import bridge.api.GetRequest;
import bridge.api.PutRequest;
import bridge.api.StatusCallback;
import de.dravilix.all4hue.data.Bridge;

import org.json.JSONObject;

/**
 * This model holds all data for a HUE behavior instance.
 */
public class BehaviorInstance implements Serializable,Comparable{

    /**
     * Human readable title of this instance.
     */
    public String title;

    /**
     * Identifier by which the behavior instance is addressed on the bridge.
     */
    public String name;

    /**
     * Whether the behavior instance is enabled.
     */
    public boolean enabled;


    /**
     * Type of the behavior instance.
     */
    public String type;


    public BehaviorInstance(final String i_title,final String i_name, boolean i_enabled, String i_type,String i_payload)
    {
        title=i_title;
        name=i_name;
        enabled=i_enabled;
        type=i_type;
    }






    /**
     * Reads one behavior instance with a GET on /behavior_instance/<name>. The request runs on the
     * shared thread pool, so several requests may run in parallel and finish in any order.
     */
    public static void fetchInstance(final Bridge i_bridge,final String i_name,final StatusCallback i_callback)
    {
        // ROOT keeps the path independent of the device locale.
        String cmdBehavior= String.format(Locale.ROOT,"/behavior_instance/%s",i_name);

        GetRequest.GetRequestParams params=new GetRequest.GetRequestParams(i_bridge.getSettings().getSerialNumber(),i_bridge.getSettings().getAppKey(),
                i_bridge.getSettings().getPort(), i_bridge.getSettings().getMacRaw(), cmdBehavior ,new StatusCallback() {
            @Override
            public void onStatus(String i_queuePosition, int i_status, String i_message) {

                if (i_status == 0) {
                    // Correct the result string. If we received a list of results then remove the brackets.
                    if (i_message.startsWith("["))
                        i_message = i_message.substring(1);

                    // Only one outer bracket is removed on each side: "[{...}]" becomes "{...}".
                    if (i_message.endsWith("]"))
                        i_message = i_message.substring(0, i_message.length() - 1);

                    JSONObject jsonMessage = null;
                    try {
                        // Text that is not a JSON object is ignored here. The callback still
                        // receives it.
                        jsonMessage = new JSONObject(String.valueOf(i_message));
                    } catch (Exception e) {
                    }

                    if (jsonMessage != null && jsonMessage.length() > 0) {

                        try {
                            jsonMessage.get("success");
                        } catch (Exception ex) {
                        }
                    }
                }

                // The callback is optional. On status 0 it receives the message with its brackets
                // stripped; otherwise it receives the message unchanged. The queue position is
                // always "".
                if (i_callback != null)
                    i_callback.onStatus("", i_status, i_message);

            }
        });

        GetRequest task=new GetRequest();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
    }





    /**
     * Sends a PUT to enable or disable one behavior instance. Results are handled the same way as
     * in fetchInstance.
     */
    public static void updateEnabled(final Bridge i_bridge,final String i_name,final boolean i_enabled,final StatusCallback i_callback)
    {
        String cmdBehavior = String.format(Locale.ROOT,"/behavior_instance/%s",i_name);
        // For example, i_enabled true gives the body { "enabled" : true }.
        String cmdPayload = String.format(Locale.ROOT,"{ \"enabled\" : %s }", i_enabled ? "true" : "false");

        PutRequest.PutRequestParams params=new PutRequest.PutRequestParams(i_bridge.getSettings().getSerialNumber(),i_bridge.getSettings().getAppKey(),
                i_bridge.getSettings().getMacRaw(), "PUT",cmdBehavior ,cmdPayload,true,new StatusCallback() {
            @Override
            public void onStatus(String i_queuePosition, int i_status, String i_message) {

                if (i_status == 0) {
                    // Correct the result string. If we received a list of results then remove the brackets.
                    if (i_message.startsWith("["))
                        i_message = i_message.substring(1);

                    if (i_message.endsWith("]"))
                        i_message = i_message.substring(0, i_message.length() - 1);

                    JSONObject jsonMessage=null;
                    try
                    {
                        jsonMessage=new JSONObject(String.valueOf(i_message));
                    }
                    catch (Exception e)
                    {
                    }

                    if(jsonMessage!=null && jsonMessage.length()>0)
                    {

                        try {
                            jsonMessage.get("success");
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }

                if(i_callback!=null)
                    i_callback.onStatus("",i_status,i_message);
            }
        });

        // The thread pool runs this apart from AsyncTask's default serial queue, so two quick
        // toggles may reach the bridge in either order.
        PutRequest task=new PutRequest();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
    }




    /**
     * Compares two behavior instances alphabetically by name.
     * @param i_instance Instance of behavior instance to compare against.
     * @return A negative value if the name is smaller than the other one, 0 if it is equal and a
     * positive value otherwise. The comparison is case insensitive.
     */
    public int compareByName(BehaviorInstance i_instance)
    {
        return name.compareToIgnoreCase(i_instance.name);
    }


    /**
     * Casts, so comparing with anything other than a BehaviorInstance throws.
     */
    @Override
    public int compareTo(Object o) {
        return compareByName((BehaviorInstance)o);
    }
}
