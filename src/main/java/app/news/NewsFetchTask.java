/*
 * Fetches a JSON news document over HTTP on an AsyncTask worker and reports the outcome through a
 * ResponseCallback. The body is read line by line, joined without line breaks and then parsed. Any
 * failure in connecting, reading or parsing sets code 10001, but the callback is still made. Only
 * the first request passed to execute is used.
 */
package app.news;

import android.os.AsyncTask;

import app.backup.ResponseCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the news file from the app's help site and passes code (0 = ok, 10001 = failed), raw text
 * and parsed object to the request's callback, on the background thread.
 */
public class NewsFetchTask extends AsyncTask<NewsFetchTask.NewsRequest, Void, Void> {

    static final String NEWS_URL = "http://www.app-help.example/all4hue/news.json";

    public static class NewsRequest {
        final ResponseCallback callback;

        public NewsRequest(ResponseCallback callback) {
            this.callback = callback;
        }
    }

    @Override
    protected Void doInBackground(NewsRequest... requests) {
        int code = 0;
        StringBuilder text = new StringBuilder();
        JSONObject json = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(NEWS_URL).openConnection();
            // Limits both the connect and each read to 5 s, so a slow server cannot hold the
            // worker indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Lines are joined without separators, which JSON parsing tolerates.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) text.append(line);
            reader.close();
            connection.disconnect();
            json = new JSONObject(text.toString());
        } catch (Exception e) {
            // On a parse error, text still holds what was read, so the callback can get non-empty
            // text together with a null object.
            code = 10001;
        }
        // Runs on the background thread, so the callback must hand any UI work to the main thread
        // itself. The last argument is always empty.
        requests[0].callback.onResponse(code, text.toString(), json, "");
        return null;
    }
}
