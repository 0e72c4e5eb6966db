/*
 * Normalises latitude and longitude text to four decimals plus a hemisphere letter. Input that
 * already ends in a hemisphere letter is returned uppercased and unchanged. Empty or unparsable
 * input yields an empty string, and null input throws on length().
 */
package app.hue.ui;

import java.util.Locale;

public abstract class CoordinateFormat {

    public static String formatLatitude(final String i_coordinate)
    {
        if(i_coordinate.length()==0)
            return "";

        String coordinate=i_coordinate;
        coordinate=coordinate.toUpperCase();

        // Text that already carries a hemisphere suffix counts as formatted, so formatting the
        // result a second time returns the same text.
        if(coordinate.charAt(coordinate.length()-1)=='S' || coordinate.charAt(coordinate.length()-1)=='N')
            return coordinate;

        double dLat=0.0;
        try
        {
            dLat=Double.parseDouble(coordinate);
        }
        catch (Exception ex)
        {
            return  "";
        }

        // The sign moves into the suffix: "-33.86" gives "33.8600" and then "33.8600S". Zero and
        // negative zero both end in N because the test is strictly below zero.
        String latitude=String.format(Locale.ENGLISH,"%03.04f",Math.abs(dLat));

        if(dLat<0.0)
            latitude+="S";
        else
            latitude+="N";

        return latitude;
    }

    public static String formatLongitude(final String i_coordinate)
    {
        if(i_coordinate.length()==0)
            return "";

        String coordinate=i_coordinate;
        coordinate=coordinate.toUpperCase();

        if(coordinate.charAt(coordinate.length()-1)=='E' || coordinate.charAt(coordinate.length()-1)=='W')
            return coordinate;

        double dLong=0;
        try
        {
            dLong=Double.parseDouble(coordinate);
        }
        catch (Exception ex)
        {
            return  "";
        }

        // This mirrors latitude, with west for negative values: "-151.2" gives "151.2000W".
        String longitude=String.format(Locale.ENGLISH,"%03.04f",Math.abs(dLong));
        if(dLong<0.0)
            longitude+="W";
        else
            longitude+="E";

        return longitude;
    }

}
