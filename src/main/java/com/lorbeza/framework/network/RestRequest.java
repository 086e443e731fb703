/*
 * Sends an HTTP GET or POST to a URL on a new thread and passes the outcome to a RestCallback.
 * Each public method builds a ConnectionRequest with the method and timeouts, wraps it in a
 * RestRequestRunnable and starts a thread. That runnable performs the request, then calls
 * onFinished with the RestResult on the same background thread, not on the caller's thread. The
 * result's status is the HTTP code, -1 when the URL cannot be parsed or opened, or -2 when the
 * request itself throws.
 */
package com.lorbeza.framework.network;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestRequest {

    private static final String post =
            "POST";

    private static final String get =
            "GET";

    /**
     * Default timeouts are in milliseconds, the unit HttpURLConnection uses, so 3000 gives three
     * seconds each for connecting and for reading.
     */
    private static final int defaultConnectTimeout =
            3000;


    private static final int defaultReadTimeout =
            3000;

    public static void httpGet(String urlString, RestCallback callback) {
        request(urlString, callback, get, defaultReadTimeout, defaultConnectTimeout);
    }

    /**
     * Timeouts are passed read first, then connect, in the same order as request's parameters.
     */
    public static void httpGet(String urlString, RestCallback callback, int readTimeout, int connectTimeout) {
        request(urlString, callback, get, readTimeout, connectTimeout);
    }

    public static void httpPost(String urlString, RestCallback callback) {
        request(urlString, callback, post, defaultReadTimeout, defaultConnectTimeout);
    }

    public static void httpPost(String urlString, RestCallback callback, int readTimeout, int connectTimeout) {
        request(urlString, callback, post, readTimeout, connectTimeout);
    }

    private static void request(String urlString, RestCallback callback, String method, int readTimeout, int connectTimeout) {
        ConnectionRequest connectionRequest = new ConnectionRequest(urlString, method, readTimeout, connectTimeout);
        RestRequestRunnable restRequestRunnable = new RestRequestRunnable(connectionRequest, callback);
        // Every call starts its own thread, and nothing limits how many run at once.
        new Thread(restRequestRunnable).start();
    }

    private static class ConnectionRequest implements Runnable {

        private String mUrlString;
        private String mMethod;
        private int mReadTimeout;
        private int mConnectTimeout;
        /**
         * Filled in by run and read by the callback after run returns; content is set only when
         * the status is 200.
         */
        private RestResult mResult;

        public ConnectionRequest(String urlString, String method, int readTimeout, int connectTimeout) {
            this.mResult = new RestResult();
            this.mUrlString = urlString;
            this.mMethod = method;
            this.mReadTimeout = readTimeout;
            this.mConnectTimeout = connectTimeout;
        }

        public RestResult getResult() {
            return mResult;
        }

        public void run() {

            URL url;
            HttpURLConnection conn;

            try {
                url = new URL(mUrlString);
            } catch (Exception e) {
                mResult.httpStatus = -1;
                mResult.error = "URL malformed. URL may be invalid.";
                return;
            }

            try {
                // Wraps the connection with Firebase Performance instrumentation so the request is
                // recorded. A non-HTTP URL makes the cast throw, which ends up in the -1 branch.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            } catch (Exception e) {
                mResult.httpStatus = -1;
                mResult.error = "Unable to retrieve URL. URL may be invalid.";
                return;
            }

            try {
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setReadTimeout(mReadTimeout);
                conn.setConnectTimeout(mConnectTimeout);
                conn.setRequestMethod(mMethod);
                conn.setDoInput(true);
                // No request body is written, so a POST carries only what is in the URL.
                conn.connect();

                mResult.httpStatus = conn.getResponseCode();

                // Only a 200 response has its body read; any other code leaves content unset and
                // sets no error text.
                if (mResult.httpStatus == 200) {
                    StringBuilder builder = new StringBuilder();
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine strips line terminators, so a body of "a\nb" becomes "ab".
                    for (String line; (line = bufReader.readLine()) != null; ) {
                        builder.append(line);
                    }

                    mResult.content = builder.toString();
                }
            }
            catch (Exception e) {
                mResult.httpStatus = -2;
                mResult.error = "Error in the request";

                e.printStackTrace();
            }
            finally {
                // Disconnects whether the request succeeded or threw.
                conn.disconnect();
            }
        }
    }

    private static class RestRequestRunnable implements Runnable {
        private ConnectionRequest mConnectionRequest;
        private RestCallback mCallback;

        public RestRequestRunnable(ConnectionRequest connectionRequest, RestCallback callback) {
            this.mConnectionRequest = connectionRequest;
            this.mCallback = callback;
        }

        public void run() {
            mConnectionRequest.run();
            // Runs on the worker thread only after the result is complete, so a callback that
            // updates the UI must switch to the UI thread itself.
            mCallback.onFinished(mConnectionRequest.getResult());
        }
    }
}
