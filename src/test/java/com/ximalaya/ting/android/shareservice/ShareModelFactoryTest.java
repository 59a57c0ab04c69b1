/*
 * Checks that each ShareModelFactory builder produces a ShareModel with its own content type code
 * and maps its setters onto the model's getters. It also checks that the virtual web builder
 * refuses to build without thumbnail data, and that ShareServiceImpl lists five destinations and
 * finds them by name.
 */
package com.ximalaya.ting.android.shareservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ShareModelFactoryTest {

    /**
     * Shared thumbnail bytes; assertArrayEquals compares contents, so the checks hold whether or
     * not the model copies the array.
     */
    private final byte[] thumb = {1, 2, 3};

    @Test
    public void eachRequestKindBuildsTheModelOfItsContentType() {
        ShareModel image = ShareModelFactory.imageBuilder().setImageData(thumb).build();
        assertEquals(1, image.getShareContentType());
        assertArrayEquals(thumb, image.getShareBitmap());

        // The web builder's image URL comes back from getAudioUrl and its text from
        // getDescription, so setter and getter names do not match here.
        ShareModel audio = ShareModelFactory.webBuilder().setTitle("t").setText("d")
                .setUrl("https://m.example/a").setImageUrl("https://m.example/a.mp3").setThumbData(thumb).build();
        assertEquals(0, audio.getShareContentType());
        assertEquals("https://m.example/a", audio.getShareUrl());
        assertEquals("https://m.example/a.mp3", audio.getAudioUrl());
        assertEquals("d", audio.getDescription());

        ShareModel mini = ShareModelFactory.miniProgramBuilder().setUserName("gh_1").setPath("pages/a")
                .setAppId("https://m.example/fallback").setTitle("t").setDescription("d")
                .setHdImageData(new byte[]{9}).setThumbData(thumb).build();
        assertEquals(4, mini.getShareContentType());
        assertEquals("pages/a", mini.getPath());
        assertEquals("gh_1", mini.getUserName());
        assertArrayEquals(new byte[]{9}, mini.getBigThumbData());

        ShareModel web = ShareModelFactory.virtualWebBuilder().setTitle("t").setDescription("d")
                .setPayload("https://m.example/page").setThumbData(thumb).build();
        assertEquals(3, web.getShareContentType());
        assertEquals("https://m.example/page", web.getShareUrl());
        assertArrayEquals(thumb, web.getThumbData());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aWebShareWithoutThumbnailIsRefused() {
        // Only a payload is given and no thumb data, and that is what build rejects with
        // IllegalArgumentException.
        ShareModelFactory.virtualWebBuilder().setPayload("https://m.example/page").build();
    }

    @Test
    public void theServiceFindsEachDestinationByName() {
        ShareServiceImpl service = new ShareServiceImpl();
        // init is given a null context, and lookup by name still works after it.
        service.init(null);
        assertEquals(5, service.getShareDstTypes().size());
        assertEquals(ShareToWXCircle.class, service.queryShareType("weixinGroup").getClass());
        assertEquals(ShareToQZone.class, service.queryShareType("qzone").getClass());
        assertNull(service.queryShareType("unknown"));
    }
}
