// Stand-in for ExoPlayer v1 (com.google.android.exoplayer.audio.AudioCapabilities): the device's audio
// output capabilities; only compared with equals.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
