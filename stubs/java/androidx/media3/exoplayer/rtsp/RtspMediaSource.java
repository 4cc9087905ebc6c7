/*
 * Stand-in for media3's RTSP module (media3-exoplayer-rtsp), which no registry here serves; an
 * RTSP client would outgrow its two callers. The source keeps the rtsp:// item it is given and
 * plays silence under a live timeline for that item, so the player prepares and plays with no
 * camera. The player's default media source factory finds this Factory by its class name.
 */
package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SilenceMediaSource;
import androidx.media3.exoplayer.source.SinglePeriodTimeline;
import androidx.media3.exoplayer.source.WrappingMediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class RtspMediaSource extends WrappingMediaSource {

    /** How long one load of the stream plays: a day, longer than the app's hourly restart. */
    private static final long STREAM_DURATION_US = 24L * 60 * 60 * C.MICROS_PER_SECOND;

    public static final class Factory implements MediaSource.Factory {

        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            return this;
        }

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            return this;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {C.CONTENT_TYPE_RTSP};
        }

        @Override
        public RtspMediaSource createMediaSource(MediaItem mediaItem) {
            return new RtspMediaSource(mediaItem);
        }
    }

    private final MediaItem mediaItem;

    private RtspMediaSource(MediaItem mediaItem) {
        super(new SilenceMediaSource(STREAM_DURATION_US));
        this.mediaItem = mediaItem;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void onChildSourceInfoRefreshed(Timeline silenceTimeline) {
        refreshSourceInfo(new SinglePeriodTimeline(C.TIME_UNSET, false, true, true, null, mediaItem));
    }
}
