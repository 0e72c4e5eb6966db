/*
 * Converts between sRGB colours, CIE xy points and colour temperatures, and turns bridge error
 * replies into readable text. colorToXy linearises each channel with the sRGB curve in gamma, maps
 * it to XYZ and normalises the result to xy. xyToColor runs the reverse matrix and re-encodes each
 * channel with ungamma. temperatureToXy evaluates a cubic fit of the Planckian locus.
 * getErrorTextForCode and getErrorText parse a reply, look up each error type in the paired
 * CODES/TEXTS tables through getErrorMessage, and log any text they produce through
 * GlobalData.logEvent.
 */
package ColorMath;

import android.graphics.Color;

import de.dravilix.all4hue.data.GlobalData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

// colour maths (sRGB <-> CIE xy, colour temperature) and the text of bridge errors
public class ApiErrors {

    /**
     * Inverse of the sRGB transfer curve, for a channel in [0,1]: the linear part runs up to
     * 0.04045 and the power part above it, e.g. 0.5 becomes about 0.214.
     */
    private static double gamma(double c) {
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }

    /**
     * Forward sRGB curve; the result is clamped to [0,1], so negative or over-range linear values
     * from xyToColor become 0 or 1 before scaling to 255.
     */
    private static double ungamma(double c) {
        c = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return Math.max(0, Math.min(1, c));
    }

    /**
     * model is not read; every colour goes through the same fixed matrix.
     */
    public static float[] colorToXy(int color, String model) {
        double r = gamma(Color.red(color) / 255.0), g = gamma(Color.green(color) / 255.0), b = gamma(Color.blue(color) / 255.0);
        double x = r * 0.664511 + g * 0.154324 + b * 0.162028;
        double y = r * 0.283881 + g * 0.668433 + b * 0.047685;
        double z = r * 0.000088 + g * 0.072310 + b * 0.986039;
        double s = x + y + z;
        // Only black gives a sum of 0; it maps to a fixed xy point instead of dividing by zero.
        if (s == 0) return new float[]{0.3127f, 0.329f};
        return new float[]{(float) (x / s), (float) (y / s)};
    }

    public static int xyToColor(float[] xy, String model) {
        // A y of zero or below is raised to 0.0001 so the divisions below stay finite.
        double x = xy[0], y = xy[1] <= 0 ? 0.0001 : xy[1];
        // Builds XYZ with luminance Y fixed at 1, so only chromaticity is carried over and
        // brightness is not.
        double X = x / y, Z = (1 - x - y) / y;
        double r = X * 1.656492 - 0.354851 - Z * 0.255038;
        double g = -X * 0.707196 + 1.655397 + Z * 0.036152;
        double b = X * 0.051713 - 0.121364 + Z * 1.011530;
        double m = Math.max(r, Math.max(g, b));
        // Scales all channels by the largest one, so the hue is kept while staying in range, e.g.
        // r=2, g=1, b=0.5 becomes 1, 0.5, 0.25; negative channels are left for ungamma to clamp to
        // 0.
        if (m > 1) { r /= m; g /= m; b /= m; }
        return Color.rgb((int) Math.round(ungamma(r) * 255), (int) Math.round(ungamma(g) * 255), (int) Math.round(ungamma(b) * 255));
    }

    // kelvin (values below 1000 are taken as mired) -> xy on the Planckian locus (Kim et al.)
    public static float[] temperatureToXy(double temp, String model) {
        // Values in (0,1000) are read as mired, e.g. 250 becomes 1,000,000/250 = 4000 K; zero and
        // negatives pass through and are then clamped to 1667.
        double t = temp < 1000 && temp > 0 ? 1000000.0 / temp : temp;
        // The fit only holds from 1667 K to 25000 K, so a 153 mired input (about 6536 K) is used
        // as is, while 40000 K is cut to 25000.
        t = Math.max(1667, Math.min(25000, t));
        double x = t <= 4000 ? -0.2661239e9 / (t * t * t) - 0.2343589e6 / (t * t) + 0.8776956e3 / t + 0.179910
                : -3.0258469e9 / (t * t * t) + 2.1070379e6 / (t * t) + 0.2226347e3 / t + 0.240390;
        // y uses one of three cubic fits of x, chosen by the same kelvin value t: up to 2222, up
        // to 4000, and above.
        double y = t <= 2222 ? -1.1063814 * x * x * x - 1.34811020 * x * x + 2.18555832 * x - 0.20219683
                : t <= 4000 ? -0.9549476 * x * x * x - 1.37418593 * x * x + 2.09137015 * x - 0.16748867
                : 3.0817580 * x * x * x - 5.87338670 * x * x + 3.75112997 * x - 0.37001483;
        return new float[]{(float) x, (float) y};
    }

    /**
     * CODES and TEXTS are paired by index and must keep the same length and order, e.g. CODES[10]
     * = 101 goes with TEXTS[10].
     */
    private static final int[] CODES = {1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 101, 110, 111, 201, 301, 302, 304, 305, 306, 401, 402, 403, 501, 502, 601, 607, 608, 609, 701, 702, 703, 704, 705, 901};
    private static final String[] TEXTS = {"unauthorized user", "body contains invalid JSON", "resource not available",
            "method not available for resource", "missing parameters in body", "parameter not available", "invalid value for parameter",
            "parameter is not modifiable", "too many items in list", "portal connection required", "link button not pressed",
            "DHCP cannot be disabled", "invalid updatestate", "device is set to off", "group could not be created, group table is full",
            "device cannot be added to group", "device is unreachable", "group type does not allow this", "light is already used",
            "scene could not be created", "scene buffer is full", "scene is locked", "sensor type not allowed", "sensor list is full",
            "rule engine full", "condition error", "action error", "unable to activate", "schedule list is full",
            "schedule time zone not valid", "schedule cannot set time and local time", "cannot create schedule",
            "cannot enable schedule, time is in the past", "internal error"};

    /**
     * Prefixes the numeric type and adds the description in brackets when it is not empty, e.g.
     * (101, "") gives "101: link button not pressed". A type missing from CODES falls back to
     * "type: description".
     */
    public static String getErrorMessage(int type, String description) {
        for (int i = 0; i < CODES.length; i++)
            if (CODES[i] == type) return type + ": " + TEXTS[i] + (description.length() > 0 ? " (" + description + ")" : "");
        return type + ": " + description;
    }

    // "" when the reply holds no error; else the bridge's errors as text, also logged under request
    public static String getErrorText(GlobalData app, int request, String response) {
        String text = "";
        try {
            Object o = new JSONTokener(response).nextValue();
            // A top-level array is the list itself; an object must carry its errors under
            // "errors", or nothing is reported. A top-level string or number makes the cast throw,
            // which lands in the catch.
            JSONArray list = o instanceof JSONArray ? (JSONArray) o : ((JSONObject) o).optJSONArray("errors");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) continue;
                // In an array reply only entries wrapped as {"error": {...}} count, so success
                // entries are skipped. In an object reply an entry without the wrapper is itself
                // taken as the error.
                JSONObject err = item.has("error") ? item.optJSONObject("error") : (o instanceof JSONObject ? item : null);
                if (err == null) continue;
                String t = getErrorMessage(err.optInt("type", 0), err.optString("description", ""));
                // Several errors are joined with line breaks, e.g. "3: resource not available
                // (/lights/9)\n7: invalid value for parameter".
                text = text.length() == 0 ? t : text + "\n" + t;
            }
        } catch (Exception e) {
            // Replies that are not JSON, including an empty string, produce this text. A null
            // response adds nothing after the colon.
            text = "invalid reply: " + (response == null ? "" : response);
        }
        if (text.length() > 0 && app != null) app.logEvent(request, text, 1);
        return text;
    }

    public static String getErrorTextForCode(GlobalData app, int request, String response, int httpCode) {
        // The "HTTP <code>" text is used only when the body is empty and the status is neither 0
        // nor 200. Otherwise the body decides, so an empty body with status 0 still gives "invalid
        // reply: ".
        if ((response == null || response.length() == 0) && httpCode != 0 && httpCode != 200) {
            String text = "HTTP " + httpCode;
            if (app != null) app.logEvent(request, text, 1);
            return text;
        }
        return getErrorText(app, request, response);
    }
}
