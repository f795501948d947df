/*
 * Stand-in for the phone's media device (MMAPI), for MicroEmulator 2.0.4, whose tone player is
 * missing and whose MIDI player needs an audio line. It makes silent players: each keeps the MMAPI
 * states and, once started, is back in PREFETCHED when its media's length has passed. It goes
 * before the microemulator jar on the classpath of the start command and the tests, and is no
 * part of the game's jar.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.ToneControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"device://tone".equals(locator)) {
            throw new MediaException("no player for " + locator);
        }
        return new SilentPlayer("audio/x-tone-seq", 0);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        if (!"audio/midi".equals(type)) {
            throw new MediaException("no player for " + type);
        }
        try {
            return new SilentPlayer(type, MidiSystem.getSequence(new BufferedInputStream(stream)).getMicrosecondLength());
        } catch (InvalidMidiDataException e) {
            throw new MediaException(e.getMessage());
        }
    }

    /**
     * Plays nothing, for as long as its media lasts. Its times are in microseconds.
     */
    static final class SilentPlayer implements Player, ToneControl {

        private final String contentType;
        private long length;
        private int state = UNREALIZED;
        private long mediaTime;
        private long startedAt;

        SilentPlayer(String contentType, long length) {
            this.contentType = contentType;
            this.length = length;
        }

        public void realize() throws MediaException {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        /** Plays from the start again once the end of the media has been reached. */
        public void start() throws MediaException {
            prefetch();
            if (state == PREFETCHED) {
                if (mediaTime >= length) {
                    mediaTime = 0;
                }
                startedAt = System.currentTimeMillis();
                state = STARTED;
            }
        }

        public void stop() throws MediaException {
            if (getState() == STARTED) {
                mediaTime = getMediaTime();
                state = PREFETCHED;
            }
        }

        public void deallocate() {
            if (getState() == STARTED) {
                mediaTime = getMediaTime();
            }
            if (state == STARTED || state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) throws MediaException {
            mediaTime = Math.max(0, Math.min(now, length));
            startedAt = System.currentTimeMillis();
            return mediaTime;
        }

        public long getMediaTime() {
            if (state != STARTED) {
                return mediaTime;
            }
            return Math.min(length, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
        }

        public int getState() {
            if (state == STARTED && getMediaTime() >= length) {
                mediaTime = length;
                state = PREFETCHED;
            }
            return state;
        }

        public long getDuration() {
            return length;
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * The count is ignored, so a player in this stub plays once; MMAPI plays the media that
         * many times, or forever for -1.
         */
        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped and get no events, unlike MMAPI, which sends them events such as
         * END_OF_MEDIA.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] { getControl("ToneControl") };
        }

        public Control getControl(String type) {
            return contentType.startsWith("audio/x-tone") && type.endsWith("ToneControl") ? this : null;
        }

        /**
         * The length of the sequence: each note or silence lasts its duration in parts of a whole
         * note (resolution, 64 unless set), at the tempo (the byte times 4 beats a minute, 120
         * unless set), four beats a whole note.
         */
        public void setSequence(byte[] sequence) {
            int tempo = 120;
            int resolution = 64;
            long units = 0;
            for (int i = 0; i + 1 < sequence.length; i += 2) {
                if (sequence[i] == TEMPO) {
                    tempo = sequence[i + 1] * 4;
                } else if (sequence[i] == RESOLUTION) {
                    resolution = sequence[i + 1];
                } else if (sequence[i] >= SILENCE) {
                    units += sequence[i + 1];
                }
            }
            length = units * 4 * 60000000L / ((long) tempo * resolution);
        }
    }
}
