/*
 * Sends crash and start-up reports to a server as URL-encoded form posts. Callers build a JSON
 * head with buildHeader, join head and data with buildQuery, then pass the text to upload, which
 * picks an endpoint from the type number and calls postRequest up to maxRetries times. Settings
 * are static fields shared by all callers, so changing BASE_URL or timeoutMillis affects every
 * later upload.
 */
package com.netease.nis.bugrpt;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashUploader {
    public static String BASE_URL = "https://crash.example";
    // header part
    private static String version = "1.0.0";
    //upload timeout
    public static int timeoutMillis = 3000;
    //retry times
    private static int maxRetries = 3;

    /**
     * Get the upload address.
     * @return address of the upload address.
     */
    private static String getCrashUploadUrl() {
        return BASE_URL + "/uploadCrashLogInfo.do";
    }

    /**
     * Build header.
     * @param appID,isencoded
     * @return string of the header.
     */
    public static String buildHeader(String appID, boolean isencoded) {
        JSONObject jsonObject = new JSONObject();

        try {
            //Add version.
            jsonObject.put("version", version);

            //Add appid.
            jsonObject.put("appid", appID);

            //Add uploadtime.
            jsonObject.put("uploadtime", String.valueOf(System.currentTimeMillis()));

            //Add isencoded.
            jsonObject.put("isencoded", "1");
            // The flag only switches isencoded to "0"; a JSONException leaves whatever keys were
            // already put.
            if(!isencoded){
                jsonObject.put("isencoded", "0");
            }

        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * Generate query.
     * @param params header and data.
     * @param encode the charset to encode the values with.
     * @return String of the query.
     */
    public static String buildQuery(Map<String, String> params, String encode) {
        String query = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (!(params == null || params.isEmpty())) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Keys go in raw, values are URL-encoded and a null value becomes empty: head
                    // {"a":1} and data "x y" give head=%7B%22a%22%3A1%7D&data=x+y, in map
                    // iteration order.
                    stringBuilder.append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode))
                            .append(
                                    "&");
                }
                // Drops the trailing "&"; an empty or null map skips this and yields "", as does
                // any exception such as an unknown charset name.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            query = stringBuilder.toString();

        } catch (Exception e) {
        }
        return query;
    }

    /**
     * Upload data base on type;
     * @param payLoad;
     * @param uploadTypenum;
     * @return true or false.
     */
    public static boolean upload(String payLoad, int uploadTypenum) {
        // Type numbers start at 1; this lookup is outside the try, so 0 or a number past the
        // table's end throws out of upload.
        int uploadConvertIndex = UploadTypeMapper.indexes[uploadTypenum - 1];

        String requestUrl = getCrashUploadUrl();

        //According to the different types of uploads.
        switch (uploadConvertIndex){
            // Mapped index 2 selects the start-up endpoint; every other index posts to the crash
            // endpoint.
            case 2:
                requestUrl = getStartUpUploadUrl();
                break;
            default:
                break;
        }

        boolean result = false;

        try {
            // Retry if failed.
            for (int i = 0; i < maxRetries; i++) {
                // Attempts run back to back with no pause and stop at the first that returns true.
                result = postRequest(payLoad,requestUrl);

                if (result) {
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private static boolean postRequest(String payLoad,String url) {
        OutputStream os;
        HttpURLConnection conn = null;

        boolean result = false;

        try {
            // getBytes uses the platform default charset, and Content-Length is this byte count,
            // not the string length.
            byte[] payLoadData = payLoad.getBytes();
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(payLoadData.length));
            os = conn.getOutputStream();
            os.write(payLoadData);
            os.close();
            int respCode = conn.getResponseCode();

            // Only status 200 counts as success; any other code, or a timeout or other exception
            // caught below, returns false so upload retries.
            if (respCode == HttpURLConnection.HTTP_OK) {
                result = true;
            } else {
                new StringBuilder("sendPostReq failed,return code:").append(respCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Get the start up upload address.
     * @return the address
     */
    private static String getStartUpUploadUrl() {
        return BASE_URL + "/client/api/uploadStartUpInfo.do";
    }
}
