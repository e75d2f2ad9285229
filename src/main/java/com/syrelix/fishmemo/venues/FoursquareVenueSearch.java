/*
 * Builds a venue search request URL from a position and an optional text query, performs a GET and
 * returns the first line of the response body, or null on failure. Every request part is a static
 * string fragment joined in a fixed order. The latitude/longitude pair comes first, right after
 * the question mark that ends the base URL.
 */
package com.syrelix.fishmemo.venues;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.syrelix.fishmemo.utils.DebugLog;

public class FoursquareVenueSearch {

    /**
     * This ends with '?', so the ll parameter appended next is the only one without a leading
     * ampersand.
     */
    public static String baseUrl = "https://api.foursquare.com/v2/venues/search?";
    private static String clientIdParam = "&client_id=YOUR_CLIENT_ID";
    private static String clientSecretParam = "&client_secret=YOUR_CLIENT_SECRET";
    private static String categoryIdOne = "4bf58dd8d48988d161941735";
    private static String categoryIdTwo = "4eb1d4dd4b900d56c88a45fd";
    /**
     * Both category ids are sent as a single comma-separated value.
     */
    private static String categoryParam = "&categoryId=" + categoryIdOne + "," + categoryIdTwo;
    private static String latLngParam = "ll=";
    private static String intentParam = "&intent=browse";
    private static String limitParam = "&limit=6";
    /**
     * The query search uses wideRadiusParam instead, ten times this radius, so typed searches
     * reach further than the default browse.
     */
    private static String radiusParam = "&radius=10000";
    private static String wideRadiusParam = "&radius=100000";
    private static String versionParam = "&v=20140806&m=foursquare";
    private static String queryParam = "&query=";

    /**
     * Type 0 browses by location and category. Type 1 adds the encoded query and the wider radius.
     * Both send a limit of 6.
     */
    public static String searchVenues(double latitude, double longitude, int type, String query) {
        String responseString = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        // URL-encode the search query
        try {
            // Encoding comes first so spaces and symbols in the query cannot break the URL; if it
            // fails, the raw query is used.
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            String requestString;
            switch (type) {
                case 0: // default search
                    requestString = baseUrl + latLngParam + latitude + "," + longitude
                            + clientIdParam + clientSecretParam + categoryParam + intentParam
                            + limitParam + radiusParam + versionParam;
                    connection = (HttpURLConnection) new URL(requestString).openConnection();
                    break;
                case 1: // query search
                    requestString = baseUrl + latLngParam + latitude + "," + longitude
                            + clientIdParam + clientSecretParam + intentParam + categoryParam
                            + limitParam + wideRadiusParam + queryParam + query + versionParam;
                    connection = (HttpURLConnection) new URL(requestString).openConnection();
                    break;
                default:
                    break;
            }
            // The client secret parameter is removed from the logged URL string.
            DebugLog.debug("requestString: " + connection.toString().replace(clientSecretParam, ""));
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();
            inputStream = connection.getInputStream();
            // Only the first line of the body is read and returned.
            responseString = (new BufferedReader(new InputStreamReader(inputStream))).readLine();

            DebugLog.debug("locationResponse: " + responseString);
            // Closing the connection streams
            inputStream.close();
            connection.disconnect();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            responseString = null;
        } finally {
            try {
                inputStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                connection.disconnect();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

}
