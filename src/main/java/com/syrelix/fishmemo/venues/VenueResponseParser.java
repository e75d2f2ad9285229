/*
 * Turns a venue search response into Venue objects by reading the response.venues array and, for
 * each entry, its name and its location fields.
 */
package com.syrelix.fishmemo.venues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueResponseParser {

    /**
     * Any JSONException stops parsing and returns the venues completed so far. A null response is
     * parsed as empty text, which throws, so the result is an empty list. Name, lat, lng, cc and
     * country are required, and only distance falls back, to 0.0. The id field is left unset.
     */
    public ArrayList<Venue> parseVenues(String response) {
        ArrayList<Venue> venues = new ArrayList<Venue>();

        JSONObject top;
        try {
            if (response == null) {
                response = "";
            }

            // The top level must be an object holding a response object, which in turn holds the
            // venues array.
            top = new JSONObject(response);

            JSONArray venuesArray;
            JSONObject groupObj = getJsonObjectField("response", top);
            venuesArray = groupObj.getJSONArray("venues");
            int len = venuesArray.length();
            for (int i = 0; i < len; i++) {
                Venue venue = new Venue();
                JSONObject aVenue = venuesArray.getJSONObject(i);
                venue.setName(getStringField("name", aVenue));
                JSONObject locObj = getJsonObjectField("location", aVenue);
                venue.location.setLatitude(getDoubleField("lat", locObj));
                venue.location.setLongitude(getDoubleField("lng", locObj));
                try {
                    venue.location.setDistance(getDoubleField("distance", locObj));
                } catch (JSONException e) {
                    venue.location.setDistance(0.0);
                }
                venue.location.setCountryCode(getStringField("cc", locObj));
                venue.location.setCountry(getStringField("country", locObj));

                venues.add(venue);
            }

        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }

        return venues;
    }

    private static JSONObject getJsonObjectField(String name, JSONObject obj)
            throws JSONException {
        return obj.getJSONObject(name);
    }

    private static String getStringField(String fieldName, JSONObject obj)
            throws JSONException {
        return obj.getString(fieldName);
    }

    private static double getDoubleField(String fieldName, JSONObject obj)
            throws JSONException {
        return obj.getDouble(fieldName);
    }

}
