/*
 * Sends JSON over HTTP with Apache HttpClient, creating a DefaultHttpClient per call with 60 s
 * connect and 30 s read timeouts and shutting it down in finally. postEmail and postWzBot
 * serialize a request with the shared Gson to a URL from SmsUrls and return "ok" only for HTTP 200
 * with a body that parses as a successful IFaceResponse, "failed" otherwise, or "" for null input;
 * on any exception they make one more identical attempt through a retry variant that rethrows.
 * httpGet returns the body only on 200, while postFeedback and postStat return whatever body came
 * back; all three log and rethrow exceptions.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RemoteApiClient {
    /**
     * One Gson instance both serializes request objects and parses IFaceResponse bodies for every
     * call on this client.
     */
    private Gson gson = new Gson();

    /**
     * Joins all lines with a trailing "\n" after each, so a non-empty body always ends with a
     * newline. An IOException is printed and whatever was read so far is returned. Decoding uses
     * the platform default charset.
     */
    private String readStream(InputStream stream) {
        String temp = "";
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream));
            for (String line; (line = reader.readLine()) != null; ) {
                temp += line;
                temp += "\n";
            }
            reader.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return temp;
    }

    /**
     * Each request method builds a fresh params object for its own client; the timeouts below are
     * in milliseconds.
     */
    private HttpParams createHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter("charset", "UTF-8");
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }

    /**
     * Reached only from postEmail's catch block: same URL and JSON, but failures are logged as a
     * retry and exceptions are rethrown, so a second failure reaches postEmail's caller.
     */
    private String retryPostEmail(Context context, SendMailRequest sendMailRequest) throws IOException {
        if (sendMailRequest==null) return "";
        String retryEmailAddress = SmsUrls.emailSaveUrl();
        String status = "failed";
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpPost post = new HttpPost(retryEmailAddress);
        HttpResponse response = null;
        try {
            String gsonStr = gson.toJson(sendMailRequest);
            StringEntity postEntity = new StringEntity(gsonStr, "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            String result = readStream(response.getEntity().getContent());
            builder.append(result);

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            // Both conditions are needed: a 200 whose JSON does not report success still returns
            // "failed" and logs the request JSON to file.
            if (code == 200 && isEmailSuccess(result)) {
                status = "ok";
                Log.i("WoReply2", "post email ok");
            } else {
                AppLog.logToFile("Failed to retry post email," +
                        "status=" + code + "," + statusLine.getReasonPhrase() +
                        ",url=" + retryEmailAddress +",gson="+gsonStr);
            }

        } catch (Exception e) {
            Log.e("WoReply2", e.getMessage(), e);
            throw e;
        } finally {
            // The null checks cover execute failing before a response exists; consumeContent
            // releases the entity stream before the connection manager is shut down.
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }
        return status;
    }

    /**
     * Mirrors retryPostEmail for WzBotTasks, posting to wzbotSaveUrl, and is reached only from
     * postWzBot's catch block.
     */
    private String retryPostWzBot(Context context, WzBotTasks wzBotTasks) throws IOException {
        if (wzBotTasks==null) return "";
        String retryEmailAddress = SmsUrls.wzbotSaveUrl();
        String status = "failed";
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpPost post = new HttpPost(retryEmailAddress);
        HttpResponse response = null;
        try {
            String gsonStr = gson.toJson(wzBotTasks);
            StringEntity postEntity = new StringEntity(gsonStr, "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            String result = readStream(response.getEntity().getContent());
            builder.append(result);

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code == 200 && isWzBotSuccess(result)) {
                status = "ok";
                Log.i("WoReply2", "post wzbot ok");
            } else {
                AppLog.logToFile("Failed to retry post wzbot," +
                        "status=" + code + "," + statusLine.getReasonPhrase() +
                        ",url=" + retryEmailAddress +",gson="+gsonStr);
            }

        } catch (Exception e) {
            Log.e("WoReply2", e.getMessage(), e);
            throw e;
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }
        return status;
    }

    /**
     * Blank bodies and bodies Gson cannot parse both count as failure, because the parse exception
     * is swallowed.
     */
    private boolean isEmailSuccess(String result) {
        if (FormatValidator.isNotBlank(result)){
            try {
                IFaceResponse iFaceResponse = gson.fromJson(result, IFaceResponse.class);
                if (iFaceResponse!=null && iFaceResponse.isSuccess()){
                    return true;
                }
            }catch (Exception e){

            }
        }
        return false;
    }

    /**
     * Same test as isEmailSuccess, applied to wzbot responses.
     */
    private boolean isWzBotSuccess(String result) {
        if (FormatValidator.isNotBlank(result)){
            try {
                IFaceResponse iFaceResponse = gson.fromJson(result, IFaceResponse.class);
                if (iFaceResponse!=null && iFaceResponse.isSuccess()){
                    return true;
                }
            }catch (Exception e){

            }
        }
        return false;
    }

    /**
     * The null-input "" is distinct from "failed", which means a request was sent but not
     * accepted.
     */
    public String postEmail(Context context, SendMailRequest sendMailRequest) throws IOException {
        if (sendMailRequest == null) return "";
        String emailAddress = SmsUrls.emailSaveUrl();
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpPost post = new HttpPost(emailAddress);
        HttpResponse response = null;
        String status = "failed";
        try {
            String gsonStr = gson.toJson(sendMailRequest);
            StringEntity postEntity = new StringEntity(gsonStr, "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            String result = readStream(response.getEntity().getContent());
            builder.append(result);

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code == 200 && isEmailSuccess(result)) {
                status = "ok";
                Log.i("WoReply2", "post email ok");
            } else {
                AppLog.logToFile("Failed to post email," +
                        "status=" + code + "," + statusLine.getReasonPhrase() +
                        ",url=" + emailAddress +",gson="+gsonStr);
            }

        } catch (Exception e) {
            // Any exception, whether a timeout, I/O error or runtime error in serialization,
            // causes exactly one retry whose result or exception becomes this method's; the
            // finally below shuts this first client down only after the retry returns.
            return retryPostEmail(context, sendMailRequest);
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }
        return status;
    }

    /**
     * Same flow as postEmail for WzBotTasks, using wzbotSaveUrl, isWzBotSuccess and
     * retryPostWzBot.
     */
    public String postWzBot(Context context, WzBotTasks wzBotTasks) throws IOException {
        if (wzBotTasks == null) return "";
        String emailAddress = SmsUrls.wzbotSaveUrl();
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpPost post = new HttpPost(emailAddress);
        HttpResponse response = null;
        String status = "failed";
        try {
            String gsonStr = gson.toJson(wzBotTasks);
            StringEntity postEntity = new StringEntity(gsonStr, "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            String result = readStream(response.getEntity().getContent());
            builder.append(result);

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code == 200 && isWzBotSuccess(result)) {
                status = "ok";
                Log.i("WoReply2", "post wzbot ok");
            } else {
                AppLog.logToFile("Failed to post wzbot," +
                        "status=" + code + "," + statusLine.getReasonPhrase() +
                        ",url=" + emailAddress +",gson="+gsonStr);
            }

        } catch (Exception e) {
            return retryPostWzBot(context, wzBotTasks);
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }
        return status;
    }

    /**
     * The body is read only on status 200; any other status logs a warning and returns "".
     * Exceptions are written to the file log before being rethrown.
     */
    public String httpGet(String url) throws IOException {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        try {
            get.setHeader("Accept", "application/json");
            get.setHeader("Content-type", "application/json");
            response = client.execute(get);

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code == 200) {
                String result = readStream(response.getEntity().getContent());
                builder.append(result);
                Log.i("WoReply2", "get message ok:" + builder.toString());
            } else {
                Log.w("WoReply2", "Failed to get message from " + url
                        + ",status=" + code);
            }
        } catch (Exception e) {
            AppLog.logToFile("error:Failed to get message from " + url + ":"
                    + e.getMessage());
            throw e;
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }

        return builder.toString();
    }

    /**
     * Returns "" without sending when the message is null or the url is null or blank. The body is
     * returned even for non-200 statuses, so callers must judge it themselves.
     */
    public String postFeedback(String url, String jsonMessage) throws IOException {
        if (jsonMessage == null || url == null || url.trim().length() == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpPost post = new HttpPost(url);

        HttpResponse response = null;
        try {
            StringEntity postEntity = new StringEntity(jsonMessage, "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            builder.append(readStream(response.getEntity().getContent()));

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code == 200) {
                Log.i("WoReply2", "post feedback ok");
            } else {
                Log.w("WoReply2", "Failed to post feedback,status=" + code);
            }

        } catch (Exception e) {
            Log.e("WoReply2", e.getMessage(), e);
            throw e;
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }

        return builder.toString();
    }

    /**
     * Same flow as postFeedback, differing only in its log messages.
     */
    public String postStat(String url, String jsonMessage) throws IOException {
        if (jsonMessage == null || url == null || url.trim().length() == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(createHttpParams());
        HttpPost post = new HttpPost(url);

        HttpResponse response = null;
        try {
            StringEntity postEntity = new StringEntity(jsonMessage, "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            builder.append(readStream(response.getEntity().getContent()));

            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code == 200) {
                Log.i("WoReply2", "post message ok");
            } else {
                Log.w("WoReply2", "Failed to post stat,status=" + code);
            }

        } catch (Exception e) {
            Log.e("WoReply2", e.getMessage(), e);
            throw e;
        } finally {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            client.getConnectionManager().shutdown();
        }

        return builder.toString();
    }
}
