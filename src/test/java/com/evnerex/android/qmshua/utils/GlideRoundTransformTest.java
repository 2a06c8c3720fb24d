/*
 * Runs GlideRoundTransform on a red 100 by 100 bitmap with native graphics, then checks the pixels
 * and the cache identity. One transform is built with 180 and 1, the other with 5 and 0. The
 * avatar result must be cut to a circle, and the two transforms must differ both in equals and in
 * the disk cache key they write.
 */
package com.evnerex.android.qmshua.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rounded images of the home, drama and withdraw screens, drawn with the real graphics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideRoundTransformTest {

    @Test
    public void roundedAvatarAndCoverKeepTheirOwnCornersAndCacheKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlideRoundTransform avatar = new GlideRoundTransform(context, 180, "#ffffff", 1);
        GlideRoundTransform cover = new GlideRoundTransform(context, 5, "#ffffff", 0);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // BitmapResource wraps the source with Glide's bitmap pool, in the form transform takes.
        // The rounded bitmap is read back with get().
        Bitmap round = avatar.transform(context, BitmapResource.obtain(source, Glide.get(context).getBitmapPool()), 100, 100).get();
        // the avatar is a circle: a point near the corner is outside it
        assertEquals(Color.TRANSPARENT, round.getPixel(10, 10));
        assertEquals(Color.RED, round.getPixel(50, 50));

        assertFalse(cover.equals(avatar));
        // CenterCrop is a transform of another class, so equals must be false for it too.
        assertFalse(cover.equals(new CenterCrop()));
        MessageDigest avatarKey = MessageDigest.getInstance("SHA-256");
        MessageDigest coverKey = MessageDigest.getInstance("SHA-256");
        avatar.updateDiskCacheKey(avatarKey);
        cover.updateDiskCacheKey(coverKey);
        // Each transform writes into its own SHA-256 digest. Equal digests would let Glide's disk
        // cache hand one transform's output to the other.
        assertFalse(Arrays.equals(avatarKey.digest(), coverKey.digest()));
    }
}
