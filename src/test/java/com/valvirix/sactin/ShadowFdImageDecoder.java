package com.valvirix.sactin;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Robolectric 4.18.1, the host here, lacks Android 15's decoder of images behind a file descriptor (as
 *  ImageView.setImageURI or MediaStore.Images.Media.getBitmap open a file or content Uri): it reads them as bytes,
 *  as it does other sources. */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFdImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        // Reads from the descriptor's current position to its end, holding the whole image in
        // memory. length is not used.
        byte[] image = new FileInputStream(fd).readAllBytes();
        // Decoded the same way as a byte-array source.
        return ImageDecoder_nCreateByteArray(image, 0, image.length, src);
    }
}
