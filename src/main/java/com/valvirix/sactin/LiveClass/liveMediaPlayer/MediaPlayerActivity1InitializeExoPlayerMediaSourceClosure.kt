/*
 * Subclasses DefaultLoadErrorHandlingPolicy without overriding anything, so it behaves
 * identically.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy

class MediaPlayerActivity1InitializeExoPlayerMediaSourceClosure : DefaultLoadErrorHandlingPolicy() {
}
