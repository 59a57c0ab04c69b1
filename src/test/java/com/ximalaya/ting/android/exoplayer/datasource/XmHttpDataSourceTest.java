/*
 * Drives XmHttpDataSource with a DataSourceConfig that returns a fixed OkHttp Response, so each
 * test sets the status, content type, Content-Range and body the source sees. The source is opened
 * with a DataSpec for an mp3 URL, at position 0 or at an offset, and then read. A refusal shows up
 * either at open (wrong content type, or a range that starts elsewhere) or at the first read (a
 * body that does not begin like the mp3 data built by mp3()).
 */
package com.ximalaya.ting.android.exoplayer.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The player's HTTP source checks that what a server sends for an mp3 or m4a URL is that audio,
 * so an error page or a wrong range never reaches the decoder or the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class XmHttpDataSourceTest {

    /** A server that answers every request with one fixed response. */
    private static DataSourceConfig server(int code, String contentType, String contentRange, byte[] body) {
        return new DataSourceConfig() {
            @Override
            public Response getResponse(String range, boolean allowGzip, Uri uri) {
                Response.Builder builder = new Response.Builder()
                        .request(new Request.Builder().url(uri.toString()).build())
                        .protocol(Protocol.HTTP_1_1).code(code).message("answer")
                        .body(ResponseBody.create(MediaType.parse(contentType), body));
                // Content-Range is only sent when given, which lets a test tell a 206 partial
                // answer from a plain 200 whole file.
                if (contentRange != null) {
                    builder.header("Content-Range", contentRange);
                }
                return builder.build();
            }

            @Override public String getCacheDir() { return null; }
            @Override public void flvDataOutput(int type, byte[] data) { }
            @Override public boolean useFfmpegExtensionDecoder() { return false; }
        };
    }

    /**
     * Each byte is its index cut to a byte, so byte 4096 is 0 and byte 4097 is 1. The first three
     * bytes are then overwritten with the ID3 tag marker, so the data starts like an mp3 file.
     */
    private static byte[] mp3(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) i;
        }
        data[0] = 'I';
        data[1] = 'D';
        data[2] = '3';
        return data;
    }

    private static final Uri TRACK = Uri.parse("https://audio.example/track/1.mp3");

    @Test
    public void anErrorPageServedForAnMp3IsRefused() throws Exception {
        XmHttpDataSource source = new XmHttpDataSource(server(200, "text/html", null, "<html>busy</html>".getBytes()));
        try {
            // A 200 answer with text/html for an .mp3 URL fails at open, and the exception carries
            // the content type it saw.
            source.open(new DataSpec(TRACK));
            fail("an HTML page was taken for audio");
        } catch (HttpDataSource.InvalidContentTypeException expected) {
            assertEquals("text/html", expected.contentType);
        }
    }

    @Test
    public void aRangedAnswerMustStartWhereItWasAskedTo() throws Exception {
        XmHttpDataSource source = new XmHttpDataSource(server(206, "audio/mpeg", "bytes 0-99/5000", mp3(100)));
        try {
            // Position 4000 is asked for but the range says 0-99 of 5000, so the answer starts
            // 4000 bytes early and is rejected.
            source.open(new DataSpec(TRACK, 4000, C.LENGTH_UNSET));
            fail("a range from the wrong place was accepted");
        } catch (HttpDataSource.HttpDataSourceException expected) {
            assertTrue(expected.getMessage().contains(XmHttpDataSource.ERROR_TAG));
        }
    }

    @Test
    public void aWholeFileAnswerToARangedRequestIsSkippedToThePositionWhenItIsAudio() throws Exception {
        byte[] file = mp3(5000);
        XmHttpDataSource source = new XmHttpDataSource(server(200, "audio/mpeg", null, file));
        // The server ignores the range and sends all 5000 bytes with 200. Open succeeds and the
        // source skips to 4096 itself, so the 16 bytes read are those at 4096 to 4111.
        source.open(new DataSpec(TRACK, 4096, C.LENGTH_UNSET));
        byte[] read = new byte[16];
        assertEquals(16, source.read(read, 0, 16));
        assertArrayEquals(Arrays.copyOfRange(file, 4096, 4112), read);
        source.close();

        byte[] page = new byte[5000];
        // All-zero bytes under an audio/mpeg type pass open; the refusal is only reported at the
        // first read, and its message names the file-type check.
        XmHttpDataSource notAudio = new XmHttpDataSource(server(200, "audio/mpeg", null, page));
        notAudio.open(new DataSpec(TRACK, 4096, C.LENGTH_UNSET));
        try {
            notAudio.read(read, 0, 16);
            fail("a file that is not mp3 was played from the middle");
        } catch (HttpDataSource.HttpDataSourceException expected) {
            assertTrue(expected.getMessage().contains("foundGoodFileType false"));
        }
    }
}
