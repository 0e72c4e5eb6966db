/*
 * Holds one history log record: a timestamp, a category, a numeric code and a cleaned message. The
 * constructor strips quotes and line breaks from the message, or substitutes a fixed text when
 * none is given. describeCode turns a code into readable text. The Comparable implementation
 * orders entries newest first, so a sorted list starts with the latest record.
 */
package app.hue.ui;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * This model holds all information about an entry that is stored in the history log.
 */
public class LogEntry implements Serializable,Comparable {

    /**
     * Milliseconds since the epoch, which getFormattedTime passes to Date.
     */
    public long timestamp=0;
    public int category=0;
    public int code=0;


    public String message="";



    /**
     * Most codes map to a string resource looked up through the context. Any code that is not
     * listed falls back to the default resource, so an unknown code still yields the default text.
     */
    public static String describeCode(Context context,int code)
    {
        // String resource used for codes without their own description.
        int id=2132018313;

        switch(code)
        {
            case 1:
                id=2132018277;
                break;

            case 2:
                id=2132018279;
                break;

            case 3:
                id=2132018278;
                break;

            case 4:
                id=2132018281;
                break;

            case 5:
                id=2132018280;
                break;

            case 61:
                id=2132018276;
                break;

            case 62:
                id=2132018305;
                break;

            case 11:
                id=2132018298;
                break;

            case 12:
                id=2132018300;
                break;

            case 13:
                id=2132018299;
                break;

            case 14:
                id=2132018297;
                break;

            case 21:
                id=2132018301;
                break;

            case 22:
                id=2132018303;
                break;

            case 23:
                id=2132018302;
                break;

            case 24:
                id=2132018304;
                break;

            case 31:
                id=2132018306;
                break;

            case 32:
                id=2132018308;
                break;

            case 33:
                id=2132018307;
                break;

            case 34:
                id=2132018309;
                break;

            case 35:
                id=2132018312;
                break;

            case 36:
                id=2132018311;
                break;

            case 37:
                id=2132018310;
                break;

            case 81:
                id=2132018314;
                break;

            // Codes 101, 300, 301, 302, 94, 201, 202 and 203 return fixed English text without
            // touching the context, so they read the same in every locale.
            case 101:
                return "Hue Bridge access";

            case 300:
                return "Send hue bridge command";

            case 301:
                return "Read bridge data";

            case 302:
                return "Write bridge data";

            case 401:
                id=2132018294;
                break;

            case 402:
                id=2132018296;
                break;

            case 403:
                id=2132018295;
                break;

            case 41:
                id=2132018290;
                break;

            case 42:
                id=2132018292;
                break;

            case 43:
                id=2132018291;
                break;

            case 44:
                id=2132018293;
                break;

            case 52:
                id=2132018283;
                break;

            case 53:
                id=2132018282;
                break;

            case 54:
                id=2132018285;
                break;

            case 55:
                id=2132018287;
                break;

            case 56:
                id=2132018288;
                break;

            case 57:
                id=2132018286;
                break;

            case 58:
                id=2132018284;
                break;

            case 71:
                id=2132018275;
                break;

            case 72:
                id=2132018273;
                break;

            case 73:
                id=2132018274;
                break;

            case 91:
                id=2132017829;
                break;

            case 92:
                id=2132017904;
                break;

            case 93:
                id=2132017863;
                break;

            case 94:
                return "Effect connection";

            case 201:
                return "Action Widget";

            case 202:
                return "Multiple Widget";

            case 203:
                return "Shortcut Widget";

        }

        // Both resource cases and unlisted codes end here, so for them the context must be
        // non-null.
        return context.getString(id);
    }




    /**
     * The message is stored without double quotes, line feeds or carriage returns, which keeps it
     * on one line. For example, a"b" followed by a line break becomes ab.
     */
    public LogEntry(long i_timestamp,int i_category,String i_message,int i_code)
    {
        timestamp=i_timestamp;
        category=i_category;
        code=i_code;

        if(i_message!=null && i_message.length()>0) {
            message = i_message;
            message=message.replace("\"", "");
            message=message.replace("\n", "");
            message=message.replace("\r", "");
        }
        else
        {
            // Null or empty input gets this fixed text. A message made only of quotes or line
            // breaks still ends up empty, because the stripping happens after this check.
            message="Unknown error, Hue Bridge returned no details.";
        }
    }





    public void reset()
    {

    }


    public String getFormattedTime()
    {
        // Formats the timestamp with the default locale's date and time style on every call.
        return DateFormat.getDateTimeInstance().format(new Date(timestamp));
    }



    /**
     * Casts without a check, so comparing with anything that is not a LogEntry throws
     * ClassCastException. Sorting with this method puts the newest entries first.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareByTimestamp((LogEntry)o);
    }

    // Newer entries are sorted first.
    public int compareByTimestamp(LogEntry i_other)
    {
        // Returns 0 for equal timestamps or for the same entry. For example,
        // this=2000 and other=1000 gives a negative result, so this entry sorts first.
        return Long.compare(i_other.timestamp, this.timestamp);
    }

}
