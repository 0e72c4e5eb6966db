package de.dravilix.all4hue.services;

import ColorMath.ApiErrors;

import android.app.IntentService;
import android.content.Context;
import android.os.Handler;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.Bridge;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Sends single commands to a bridge over HTTP. Each command logs failures, shows a toast according
 * to its flag bits, and can schedule a delayed refresh of one item.
 */
public class ServiceBridgeCommand extends IntentService {
    private GlobalData globalData = null;
    private Handler handler = null;

    /**
     * Applies the first action whose groupIndex equals i. Later matches are ignored, and no match
     * does nothing.
     */
    private void runAction(Context context, int i) {
        GlobalData globalData = (GlobalData) context.getApplicationContext();
        MyAction myAction = null;
        int i3 = 0;
        while (true) {
            if (i3 >= globalData.actions.size()) {
                // Reset so that running past the end leaves no action selected, rather than the
                // last one checked.
                myAction = null;
                break;
            }
            myAction = (MyAction) globalData.actions.get(i3);
            if (myAction.groupIndex == i) {
                break;
            } else {
                i3++;
            }
        }
        if (myAction != null) {
            myAction.apply(context, false);
        }
    }

    /**
     * Refresh job for one item on one bridge. The bridge is looked up when the job is created, not
     * when it runs. If no bridge matches the address, run does nothing.
     */
    public class DelayedRequest implements Runnable {
        private String bridgeAddress;
        private Bridge bridge;
        private String itemId;

        /**
         * str is the item id and str2 is the bridge address, in that order.
         */
        public DelayedRequest(String str, String str2) {
            this.bridge = null;
            this.itemId = str;
            this.bridgeAddress = str2;
            this.bridge = ServiceBridgeCommand.getGlobalData(ServiceBridgeCommand.this).findBridge(this.bridgeAddress);
        }

        @Override
        public void run() {
            Bridge bridge = this.bridge;
            if (bridge != null) {
                bridge.connect(ServiceBridgeCommand.getGlobalData(ServiceBridgeCommand.this), this.itemId, ServiceBridgeCommand.getGlobalData(ServiceBridgeCommand.this).preferences.trustAllCertificates);
            }
        }
    }

    private void postDelayedRequest(String str, String str2, int i) {
        // The request runs on this handler after i milliseconds. The handler must be non-null
        // before any command reaches this point.
        this.handler.postDelayed(new DelayedRequest(str, str2), (long) i);
    }

    private void fetchSensor(String str, String str2, String str3, String str4, String str5, int i) {
        String str6 = "";
        String str7 = "";
        try {
            HttpURLConnection openDeleteConnection = openDeleteConnection(str, str2, str3, "/sensors/" + str4);
            if (openDeleteConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openDeleteConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Line breaks are dropped when the body is joined.
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = str7;
            }
            openDeleteConnection.disconnect();
        } catch (Exception e) {
            str7 = e.getMessage();
            // The same code is passed to logError and to parseResponse below; keep the two in
            // step.
            this.globalData.logError(33, str7, 10001);
        }
        // An empty error text means no exception was caught, so the body is now checked for
        // errors. A non-200 status leaves the body empty, and the result parseResponse gives for
        // that empty body decides whether the command counts as a success.
        if (str7.length() == 0) {
            str7 = ApiErrors.parseResponse(this.globalData, 33, str6);
        }
        // Bit 0: notify on success, bit 1: notify on failure
        if (i > 0) {
            if (str7.length() == 0) {
                if ((i & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018345));
                }
            } else if ((i & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str5.length() > 0) {
            // The item str5 on bridge str3 is refreshed 333 ms after the command. An empty str5
            // skips the refresh.
            postDelayedRequest(str5, str3, 333);
        }
    }

    private void setColorLoop(String str, String str2, String str3, String str4, int i, String str5, int i2) {
        String str6 = "";
        String str7 = "";
        // Any positive i starts the color loop; zero or a negative value sends "none".
        String format = String.format("{ \"effect\": \"%s\" }", i > 0 ? "colorloop" : "none");
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/groups/" + str4 + "/action");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = str7;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str7 = e.getMessage();
            this.globalData.logError(2, str7, 10001);
        }
        if (str7.length() == 0) {
            str7 = ApiErrors.parseResponse(this.globalData, 2, str6);
        }
        // These are the same flag bits as in fetchSensor. A value of 3 shows a toast either way,
        // and 0 shows none.
        if (i2 > 0) {
            if (str7.length() == 0) {
                if ((i2 & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018267));
                }
            } else if ((i2 & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

    private void setContactEnabled(String str, int i, String str2, String str3, String str4, boolean z, String str5, int i2) {
        String str6 = "";
        String str7 = String.format(Locale.ROOT, "/contact/%s", str4);
        // The value is written as a bare JSON boolean, without quotes.
        String str8 = z ? "true" : "false";
        String str9 = "";
        String format = String.format(Locale.ROOT, "{\"enabled\": %s}", str8);
        int responseCode;
        try {
            HttpURLConnection openResourceConnection = openResourceConnection(str, i, str2, "PUT", str7);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openResourceConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            responseCode = openResourceConnection.getResponseCode();
            // A status of 200 is reported as 0, any other status as itself
            int status = responseCode != 200 ? responseCode : 0;
            // The body is read from the input stream when one is available, and only then is the
            // code replaced by its 0-for-200 form. If only the error stream opens, responseCode
            // keeps the raw status, for example 404, so the success check below treats it as a
            // failure.
            InputStream inputStream = null;
            try {
                inputStream = openResourceConnection.getInputStream();
            } catch (Exception unused) {
            }
            // If the error stream is null as well, creating the reader throws a
            // NullPointerException. The outer catch then records the failure with code 10001.
            if (inputStream == null) {
                try {
                    inputStream = openResourceConnection.getErrorStream();
                } catch (Exception unused) {
                    responseCode = status;
                }
            } else {
                responseCode = status;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine);
            }
            bufferedReader.close();
            str6 = stringBuffer.toString();
            openResourceConnection.disconnect();
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                str9 = message;
            } else {
                // A null exception message is replaced here so that the length check below never
                // sees null.
                str9 = "Timeout";
            }
            this.globalData.logError(37, str9, 10001);
            // This is the same code passed to logError. It keeps the result nonzero, so the run
            // counts as failed.
            responseCode = 10001;
        }
        if (str9.length() == 0) {
            // The status code is passed along with the body, which here is read even for non-200
            // responses.
            str9 = ApiErrors.parseResponseWithCode(this.globalData, 37, str6, responseCode);
        }
        if (i2 > 0) {
            // Success needs both a status of 200, reported as 0, and no error text from the body.
            // A transport failure sets 10001, so it always takes the failure branch.
            if (responseCode == 0 && str9.length() == 0) {
                if ((i2 & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((i2 & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018272));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

    private void createGroup(String str, String str2, String str3, String str4, ArrayList arrayList, String str5, int i, String str6, int i2) {
        String str7 = "";
        String str8 = "";
        String str9 = "";
        // Light ids are joined as quoted, comma-separated strings, so ["1","3"] becomes "1", "3".
        // An empty list gives an empty array.
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
            str9 = str9 + "\"" + (String) arrayList.get(i3) + "\"";
            if (i3 < arrayList.size() - 1) {
                str9 = str9 + ", ";
            }
        }
        // Type code 2 maps to Room, 1 to Zone, and any other value to LightGroup.
        String str10 = i == 2 ? "Room" : i == 1 ? "Zone" : "LightGroup";
        // Escape quotes and backslashes so the name cannot break the JSON body
        String name = str4 != null ? str4.replace("\\", "\\\\").replace("\"", "\\\"") : null;
        // A null name is formatted as the text null inside the quotes.
        String format = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\", \"type\" : \"%3$s\" }", str9, name, str10);
        // The class field is added only when str5 is non-empty; otherwise the body has three
        // fields.
        if (str5.length() > 0) {
            format = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\", \"type\" : \"%3$s\", \"class\" : \"%4$s\" }", str9, name, str10, str5);
        }
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "POST", "/groups");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str7 = stringBuffer.toString();
            } else {
                str7 = str8;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str8 = e.getMessage();
            this.globalData.logError(1, str8, 10001);
        }
        if (str8.length() == 0) {
            str8 = ApiErrors.parseResponse(this.globalData, 1, str7);
        }
        if (i2 > 0) {
            if (str8.length() == 0) {
                if ((i2 & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018316));
                }
            } else if ((i2 & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str6.length() > 0) {
            postDelayedRequest(str6, str3, 333);
        }
    }

    public void setSensorStatus(String str, String str2, String str3, String str4, int i, String str5, int i2) {
        String str6 = "";
        String str7 = "";
        // Locale.ROOT keeps the number in ASCII digits whatever the device locale is.
        String format = String.format(Locale.ROOT, "{ \"status\":%1$d }", Integer.valueOf(i));
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/sensors/" + str4 + "/state");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = str7;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str7 = e.getMessage();
            this.globalData.logError(32, str7, 10001);
        }
        if (str7.length() == 0) {
            str7 = ApiErrors.parseResponse(this.globalData, 32, str6);
        }
        if (i2 > 0) {
            if (str7.length() == 0) {
                if ((i2 & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((i2 & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

    public void setSensorSensitivity(String str, String str2, String str3, String str4, int i, String str5, int i2) {
        String str6 = "";
        String str7 = "";
        // Locale.ROOT keeps the number in ASCII digits whatever the device locale is.
        String format = String.format(Locale.ROOT, "{ \"sensitivity\": %1$d }", Integer.valueOf(i));
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/sensors/" + str4 + "/config");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = str7;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str7 = e.getMessage();
            this.globalData.logError(32, str7, 10001);
        }
        if (str7.length() == 0) {
            str7 = ApiErrors.parseResponse(this.globalData, 32, str6);
        }
        if (i2 > 0) {
            if (str7.length() == 0) {
                if ((i2 & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((i2 & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

    public void sendGroupAlert(String str, String str2, String str3, String str4, boolean z, String str5, int i) {
        String str6 = "";
        String string = "";
        // z picks "lselect" over "select".
        String format = String.format("{ \"alert\": \"%s\" }", z ? "lselect" : "select");
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/groups/" + str4 + "/action");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = string;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            string = e.getMessage();
            this.globalData.logError(2, string, 10001);
        }
        if (string.length() == 0) {
            string = ApiErrors.parseResponse(this.globalData, 2, str6);
        }
        if (i > 0) {
            if (string.length() == 0) {
                if ((i & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018315));
                }
            } else if ((i & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

    public void renameSensor(String str, String str2, String str3, String str4, String str5, String str6, int i) {
        String str7 = "";
        String str8 = "";
        // Escape quotes and backslashes so the name cannot break the JSON body
        String name = str5 != null ? str5.replace("\\", "\\\\").replace("\"", "\\\"") : null;
        String format = String.format("{ \"name\":\"%1$s\" }", name);
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/sensors/" + str4);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str7 = stringBuffer.toString();
            } else {
                str7 = str8;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str8 = e.getMessage();
            this.globalData.logError(32, str8, 10001);
        }
        if (str8.length() == 0) {
            str8 = ApiErrors.parseResponse(this.globalData, 32, str7);
        }
        if (i > 0) {
            if (str8.length() == 0) {
                if ((i & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((i & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str6.length() > 0) {
            postDelayedRequest(str6, str3, 333);
        }
    }

    public void runSensorUserTest(String str, String str2, String str3, String str4, String str5, int i) {
        String str6 = "";
        String str7 = "";
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/sensors/" + str4 + "/config");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            // The body is fixed; no parameter changes it.
            outputStreamWriter.write("{ \"usertest\" : true }");
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = str7;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str7 = e.getMessage();
            this.globalData.logError(36, str7, 10001);
        }
        if (str7.length() == 0) {
            str7 = ApiErrors.parseResponse(this.globalData, 36, str6);
        }
        if (i > 0) {
            if (str7.length() == 0) {
                if ((i & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018348));
                }
            } else if ((i & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018347));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

    public void setGroupOnOff(String str, String str2, String str3, String str4, boolean z, int i, String str5, int i2) {
        String str6 = "";
        String str7 = "";
        // Which transition is sent depends on i. Any value other than 4 is sent as
        // "transitiontime". A value of 4 sends no transition field, except when switching off with
        // the instantOff preference, which sends "transitiontime": 0. For example, z=true and i=10
        // give { "on": true, "transitiontime": 10 }. z=false, i=4 and instantOff give { "on":
        // false, "transitiontime": 0 }. z=true and i=4 give { "on": true }. str7 is still empty at
        // this point, so it supplies the empty suffix.
        String format = String.format("{ \"on\": %1$s%2$s }", z ? "true" : "false", i != 4 ? String.format(Locale.ROOT, ", \"transitiontime\": %d", Integer.valueOf(i)) : (z || !this.globalData.preferences.instantOff) ? str7 : ", \"transitiontime\": 0");
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(str, str2, str3, "PUT", "/groups/" + str4 + "/action");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(format);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                str6 = stringBuffer.toString();
            } else {
                str6 = str7;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            str7 = e.getMessage();
            this.globalData.logError(4, str7, 10001);
        }
        if (str7.length() == 0) {
            str7 = ApiErrors.parseResponse(this.globalData, 4, str6);
        }
        if (i2 > 0) {
            if (str7.length() == 0) {
                if ((i2 & 1) > 0) {
                    // The success text depends on whether the group was switched on or off.
                    showToast(getApplicationContext(), getString(z ? 2132018355 : 2132018353));
                }
            } else if ((i2 & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (str5.length() > 0) {
            postDelayedRequest(str5, str3, 333);
        }
    }

}
