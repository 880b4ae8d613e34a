/*
 * Performs the app's HTTP requests: decoding images from URLs, fetching JSON text over
 * HttpURLConnection with cache headers, and a generic GET or POST through the Apache client. The
 * label overload of MakeHttpCallURLConnection first allows cached answers. On a 401, any other
 * non-200 status, an empty body or an I/O error, it calls the boolean overload once. That overload
 * sends no-cache and returns null on failure without retrying, so one call makes at most two
 * requests. Both append the parameters from Utilities.GetDataParams and report the call's timing
 * as an analytics event.
 */
package com.ixbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RestHandler {	

    /**
     * Method codes that makeServiceCall checks for.
     */
    public final static int GET = 1;
    public final static int POST = 2;

    /**
     * Request with no parameters.
     */
    public  String makeServiceCall(String url, int method) {
        return this.makeServiceCall(url, method, null);
    }

    /**
     * Returns null for a null URL, when any step throws (every exception is caught and logged), or
     * when decoding yields no bitmap.
     */
    public Bitmap GetBitMapFromUrl(String SrcUrl) {
        Bitmap image = null;
        if (SrcUrl!=null && SrcUrl!= "") {
            try {
            URL url = new URL(SrcUrl);
            HttpURLConnection conn= (HttpURLConnection)url.openConnection();
            // 10*24*60*60 is 864000 seconds.
            conn.addRequestProperty("Cache-Control", "max-stale=" + 10*24*60*60); // accept cached copies up to ten days stale
            // Caching only takes effect if an HTTP response cache is installed for the process.
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            // Purgeable and shareable let older Android versions drop the decoded pixels under
            // memory pressure and decode them again on use.
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // 32 KB scratch buffer for the decoder.
            opts.inTempStorage = new byte[32768];

            image = BitmapFactory.decodeStream(is, null, opts);
            is.close();

            } catch(Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }

        return image;
    }

    /**
     * Returns the response body, or whatever the no-cache overload returns, which may be null. act
     * names the analytics action and label prefixes the event label.
     */
    public String MakeHttpCallURLConnection(String OrigserviceUrl, Context c, String act, String label) {
        long startTime = System.currentTimeMillis();
        RestHandler.disableConnectionReuseIfNecessary();
        String response = null;
        String serviceUrl = OrigserviceUrl;
        HttpURLConnection urlConnection = null;
        try {
            Utilities util = new Utilities();
            // Device parameters are always appended after a '?', so OrigserviceUrl must not
            // already carry a query string.
            serviceUrl = serviceUrl + "?" +  util.GetDataParams(c);
            Log.i("url",serviceUrl);
            URL urlM = new URL(serviceUrl);
            urlConnection = (HttpURLConnection) urlM.openConnection();
            urlConnection.setConnectTimeout(20000); //20 seconds
            urlConnection.setReadTimeout(20000);

            // max-age=900 accepts stored responses up to 15 minutes old; the max-stale below
            // stretches that to 7200 seconds past expiry.
            urlConnection.addRequestProperty("Cache-Control", "max-age=900");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + 2*60*60); // accept cached copies up to two hours stale
            urlConnection.setUseCaches(true);

            // getResponseCode sends the request and blocks until headers arrive or a 20-second
            // timeout ends it.
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { //401
                Log.i("eee", "HTTP_UNAUTHORIZED");
                // Retry once, bypassing the cache
                response = MakeHttpCallURLConnection(OrigserviceUrl, c, act, true);
                return response;
            }
            else if (statusCode!= HttpURLConnection.HTTP_OK ) {
                Log.i("eee","statusCode " + Integer.toString(statusCode)) ;
                // Any other non-200 status also falls back to one no-cache request.
                response = MakeHttpCallURLConnection(OrigserviceUrl, c, act, true);
                return response;
            }

            InputStream inStream = new BufferedInputStream(urlConnection.getInputStream());

            response = getResponseText(inStream);

            long endTime = System.currentTimeMillis();
            long elapsedTime = (endTime - startTime);
            // Elapsed milliseconds times 1000 go out as the event value; for example, 250 ms is
            // sent as 250000.
            util.gaTrackEvent(c, "RESTCalls", act, label + ":" +  OrigserviceUrl, elapsedTime*1000, null);


            // An empty body also falls back to one no-cache request.
            if (response==null || response=="") {
                response = MakeHttpCallURLConnection(OrigserviceUrl, c, act, true);
                return response;
            }

            return response;
        }
        catch(MalformedURLException e) {
            Log.i("eee","rest call error: URL is invalid");
        }
        catch (SocketTimeoutException e) {
            Log.i("eee","rest call error: data retrieval or connection timed out");
        }
        catch (IOException e) {
            Log.i("eee","rest call error: IOException");
        }
        finally {
            // Runs on every exit from the try, including the early returns, so each connection is
            // closed before the fallback opens its own.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
        // On a connection error, retry once without the cache
        response = MakeHttpCallURLConnection(OrigserviceUrl, c, act, true);
        return response;
    }

    /**
     * Network-only request used as the fallback. It sends no-cache and returns null on a non-200
     * status, a bad URL, a timeout or an I/O failure, with no further retry.
     */
    public String MakeHttpCallURLConnection(String OrigserviceUrl, Context c, String act, boolean ForceNetwork) {
        long startTime = System.currentTimeMillis();
        RestHandler.disableConnectionReuseIfNecessary();
        String response = null;
        String serviceUrl = OrigserviceUrl;
        HttpURLConnection urlConnection = null;
        try {
            Utilities util = new Utilities();
            serviceUrl = serviceUrl + "?" +  util.GetDataParams(c);
            Log.i("url",serviceUrl);
            URL urlM = new URL(serviceUrl);
            urlConnection = (HttpURLConnection) urlM.openConnection();
            urlConnection.setConnectTimeout(20000); //20 seconds
            urlConnection.setReadTimeout(20000);

            urlConnection.addRequestProperty("Cache-Control", "no-cache");

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { //401
                Log.i("eee", "HTTP_UNAUTHORIZED");
                return null;
            }
            else if (statusCode!= HttpURLConnection.HTTP_OK ) {
                Log.i("eee","statusCode " + Integer.toString(statusCode)) ;
                return null;
            }

            InputStream inStream = new BufferedInputStream(urlConnection.getInputStream());
            response = getResponseText(inStream);
            long endTime = System.currentTimeMillis();
            long elapsedTime = (endTime - startTime);
            // The label is not included here; the event label is just the URL.
            util.gaTrackEvent(c, "RESTCalls", act, OrigserviceUrl, elapsedTime*1000, null);
            return response;
        }
        catch(MalformedURLException e) {
            Log.i("eee","rest call error: URL is invalid");
        }
        catch (SocketTimeoutException e) {
            Log.i("eee","rest call error: data retrieval or connection timed out");
        }
        catch (IOException e) {
            Log.i("eee","rest call error: IOException");
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return null;
    }

    /**
     * Build.VERSION.SDK holds the API level as text; the property applies to every
     * HttpURLConnection in the process.
     */
    private static void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive on devices older than Froyo.
        if (Integer.parseInt(Build.VERSION.SDK)
                < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private static String getResponseText(InputStream inStream) {
        // An empty body has no token, so it reads as the empty string.
        Scanner scanner = new Scanner(inStream).useDelimiter("\\A");
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token.
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Making service call
     *
     * @url - url to make request
     * @method - http request method
     * @params - http request params
     * */
    public String makeServiceCall(String url, int method,
            List<NameValuePair> params) {
        // Stays null when an encoding, protocol or I/O exception occurs; those are printed, not
        // rethrown.
        String response = null;
        try {
            // http client
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpEntity httpEntity = null;
            HttpResponse httpResponse = null;

            // Checking http request method type
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                // adding post params
                if (params != null) {
                    // POST sends params as a URL-encoded form body.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }

                httpResponse = httpClient.execute(httpPost);

            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                String paramString = URLEncodedUtils
                        .format(params, "utf-8");
                // GET puts the encoded params in the query; for example, a=1 and b="x y" give
                // ?a=1&b=x+y.
                url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);

            }
            httpEntity = httpResponse.getEntity();
            // Reads the whole body as text, using the entity's charset when it names one.
            response = EntityUtils.toString(httpEntity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;

    }

}
