/*
 * Default network implementation built on plain HttpURLConnection. requestWithUrl and
 * downloadWithUrl each start a new thread that runs the blocking doRequest or doDownload, and they
 * report through the listener on that thread, not the main thread. doRequest sends POST parameters
 * as a JSON body and returns the whole response text. doDownload streams the file into the app
 * files directory and reports progress as a fraction of the content length.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import android.util.Log;

import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.vallefen.javascript.AppActivity;

/*
 * 这是默认的网络请求库，内部基于HttpUrlConnection。也可以选择自己使用外部网络请求，实现接口 XMCCNetworkInterface 即可。
 */

public class XMInternalNetwork implements XMCCNetworkInterface {

    private static final String TAG = XMCCNetworkInterface.class.getSimpleName();

    @Override
    public void requestWithUrl(final String urlStr, final String method, final Map<String, Object> param, final Map<String, String> header, final RequestListener listener) {
        // One new thread per call, with no pooling or limit on concurrent requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRequest(urlStr, method, param, header, listener);
            }
        }).start();
    }

    private void doRequest(final String urlStr, final String method, Map<String, Object> param, Map<String, String> header, RequestListener listener) {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            // Only POST gets output enabled and a JSON content type; other methods send headers
            // alone.
            if ("POST".equalsIgnoreCase(method)) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/json");
            }

            if (header != null) {
                for (String key : header.keySet()) {
                    conn.setRequestProperty(key, header.get(key));
                }
            }

            // The parameter map becomes one JSON object string, and it is written only for POST.
            if (param != null && "POST".equalsIgnoreCase(method)) {
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                String content = new JSONObject(param).toString();
                out.writeBytes(content);
                out.flush();
                out.close(); // flush and close
            }

            conn.connect();
            InputStream is = conn.getInputStream();

            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder result = new StringBuilder();
            // Lines are joined without separators, so line breaks in the body are dropped; success
            // is then reported only for exactly 200, so other 2xx codes count as failure even with
            // a body.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            // 自行判断是否属于200系列的返回码。
            listener.onRequestFinish(conn.getResponseCode() == HttpURLConnection.HTTP_OK, result.toString(), null);
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, reports
            // success false with a null body and the exception message.
            Log.e(TAG, "request error: ", e);
            listener.onRequestFinish(false, null, e.getMessage());
        } finally {
            // Closing the reader also closes the connection's input stream; close errors are
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void downloadWithUrl(final String urlStr, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doDownload(urlStr, listener);
            }
        }).start();
    }

    private void doDownload(final String urlStr, final DownloadListener listener) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.connect();
            int fileLength = urlConnection.getContentLength();
            String fileName = urlConnection.getURL().getFile();
            // Keeps only the last segment of the URL path as the file name; for example,
            // "/res/a/b.zip" gives "b.zip".
            fileName = fileName.substring(fileName.lastIndexOf((File.separatorChar)) + 1);
            Log.d(TAG, "file length -->" + fileLength);
            BufferedInputStream bin = new BufferedInputStream(urlConnection.getInputStream());

            // Files with the same name replace earlier ones, since an existing file is deleted
            // before writing.
            String path = AppActivity.getContext().getFilesDir().getAbsolutePath() + File.separatorChar + fileName;
            File file = new File(path);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (file.exists()) {
                file.delete();
            }

            OutputStream out = new FileOutputStream(file);
            byte[] bytes = new byte[1024 * 8];
            int c = 0; //记录当前读取长度
            int d = 0; //记录本次读取长度
            // Reads 8 KB at a time and reports the running total over the content length; for
            // example, a 16384-byte file reports 0.5 and then 1.0.
            while ((d = bin.read(bytes)) != -1) {
                c += d;
                out.write(bytes, 0, d);

                Log.d(TAG, "下载了--> " + c * 100 / fileLength);
                listener.onProgressChange(c * 1.0f / fileLength);
            }
            bin.close();
            out.close();
            // The absolute path is passed back as the zip path for the unzip stage.
            listener.onDownloadFinish(true, path, null);
        } catch (MalformedURLException e) {
            // Both failure kinds report success false with a null path and the exception message.
            Log.e(TAG, "download error: ", e);
            listener.onDownloadFinish(false, null, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "download error: ", e);
            listener.onDownloadFinish(false, null, e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
