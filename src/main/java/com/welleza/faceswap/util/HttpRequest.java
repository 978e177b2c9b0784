package com.welleza.faceswap.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Calls to the app's server. The handler given to the constructor receives the replies of the
 * calls made after it; each call works on a background thread and sends one Message whose data
 * holds the text under "imagebase64": what 1 is a result, 0 an error text, 2 the update text and
 * 3 the template dataset.
 */
public class HttpRequest {
    /**
     * The server's address, from the system property "faceswap.server"; template images are at
     * server() + "FaceMagic/" + folder + "/" + name.
     */
    public static String server() {
        return System.getProperty("faceswap.server", "http://localhost:18080/");
    }

    private static Handler handler;

    public HttpRequest(Handler handler) {
        HttpRequest.handler = handler;
    }

    /**
     * The update text "version#url#details#force", as what 2.
     */
    public static void checkUpdate() {
        send(2, () -> get("update"));
    }

    /**
     * One "folder:name1,name2" line a template folder, as what 3.
     */
    public static void checkServeImageDataset() {
        send(3, () -> get("dataset"));
    }

    /**
     * Puts the face of the face image into the template's face; the result is a base64 JPEG.
     */
    public static void MergeFace(Bitmap face, Bitmap template) {
        send(1, () -> merge(template, face, null));
    }

    /**
     * Replaces the left or right face ("left" or "right") of a group template with the face.
     */
    public static void detectFace(Bitmap template, Bitmap face, String side) {
        send(1, () -> merge(template, face, side));
    }

    /**
     * The face's "gender,age,female_score,male_score".
     */
    public static void FaceScore(Bitmap face) {
        send(1, () -> score(face));
    }

    private static void send(final int what, final Callable<String> call) {
        final Handler target = handler;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Message msg = new Message();
            msg.what = what;
            String text;
            try {
                text = call.call();
            } catch (Exception e) {
                msg.what = 0;
                text = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            Bundle data = new Bundle();
            data.putString("imagebase64", text);
            msg.setData(data);
            target.sendMessage(msg);
        });
    }

    private static String score(Bitmap face) throws Exception {
        JSONObject attributes = detect(face, true).getJSONObject(0).getJSONObject("attributes");
        JSONObject beauty = attributes.getJSONObject("beauty");
        return attributes.getJSONObject("gender").getString("value") + ","
                + attributes.getJSONObject("age").getInt("value") + ","
                + beauty.getDouble("female_score") + "," + beauty.getDouble("male_score");
    }

    /**
     * With a side, the template's leftmost or rightmost face is the one replaced; without, the
     * server takes the template's first face.
     */
    private static String merge(Bitmap template, Bitmap face, String side) throws Exception {
        String rectangle = null;
        if (side != null) {
            JSONArray faces = detect(template, false);
            JSONObject chosen = null;
            for (int i = 0; i < faces.length(); i++) {
                JSONObject r = faces.getJSONObject(i).getJSONObject("face_rectangle");
                if (chosen == null || (side.equals("left") == r.getInt("left") < chosen.getInt("left"))) {
                    chosen = r;
                }
            }
            rectangle = chosen.getInt("top") + "," + chosen.getInt("left") + ","
                    + chosen.getInt("width") + "," + chosen.getInt("height");
        }
        String form = "template_base64=" + encode(template) + "&merge_base64=" + encode(face)
                + (rectangle == null ? "" : "&template_rectangle=" + rectangle);
        return new JSONObject(post("imagepp/v1/mergeface", form)).getString("result");
    }

    private static JSONArray detect(Bitmap image, boolean attributes) throws Exception {
        String form = "image_base64=" + encode(image)
                + (attributes ? "&return_attributes=gender,age,beauty" : "");
        JSONArray faces = new JSONObject(post("facepp/v3/detect", form)).getJSONArray("faces");
        if (faces.length() == 0) {
            throw new Exception("No face found");
        }
        return faces;
    }

    private static String encode(Bitmap bitmap) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return URLEncoder.encode(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), "UTF-8");
    }

    private static String get(String path) throws Exception {
        return read(open(path));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection conn = open(path);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
        conn.setConnectTimeout(4 * 1000);
        conn.setReadTimeout(30 * 1000);
        return conn;
    }

    /**
     * The reply's body; a reply other than 200 throws with the server's "error_message".
     */
    private static String read(HttpURLConnection conn) throws Exception {
        boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8");
        if (!ok) {
            throw new Exception(new JSONObject(text).optString("error_message", "Server error " + conn.getResponseCode()));
        }
        return text;
    }
}
