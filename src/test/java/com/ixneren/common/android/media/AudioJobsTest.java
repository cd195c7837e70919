/*
 * Exercises the audio pipeline under Robolectric. A shadowed microphone feeds PcmAudioRecorder,
 * and PCM files built by the helpers feed PcmAudioSource, which is wrapped in chain, stretch,
 * resample and filter sources whose output drain collects into one array. Assertions check
 * lengths, sample values and, through the zero-crossing count in frequency, the pitch of a 440 Hz
 * tone. Sample counts are built from the device rate read once into a field, so the expected
 * lengths scale with whatever rate AudioUtils reports. The fake microphone is cleared after each
 * test so later tests start without it.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    /**
     * Gives each test a fresh directory for its PCM and WAV files, removed when the test ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Device sample rate that the helpers use to turn hertz into samples per cycle and seconds
     * into sample counts.
     */
    private final int rate = AudioUtils.getSampleRate();

    @After
    public void clearMicrophone() {
        // Removes the microphone source installed by recordsMicrophoneToBigEndianPcm so it cannot
        // feed recorders in later tests.
        ShadowAudioRecord.clearSource();
    }

    /** A PCM file of a sine wave, big-endian 16-bit like the recorder writes. */
    private File sineFile(double hz, int samples, int amplitude) throws IOException {
        short[] s = new short[samples];
        for (int i = 0; i < samples; i++) {
            // Sample i lies at phase 2*pi*hz*i/rate, so at 440 Hz and 44100 Hz a cycle spans about
            // 100 samples; the cast to short truncates toward zero.
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return pcmFile(s);
    }

    private File pcmFile(short[] samples) throws IOException {
        File f = tmp.newFile();
        // DataOutputStream.writeShort writes the high byte first, which makes the file big-endian.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            for (short s : samples) {
                out.writeShort(s);
            }
        }
        return f;
    }

    /**
     * Pulls buffers until one reports length zero, the end-of-stream signal the tests rely on,
     * then joins the pieces into one array of the exact total length.
     */
    private static short[] drain(AudioSource source) {
        ArrayList<short[]> parts = new ArrayList<>();
        int total = 0;
        AudioBuffer b;
        while ((b = source.nextBuffer()).getLength() > 0) {
            // Copies only the first getLength samples, because the backing array can be longer
            // than its valid part and the copy keeps each piece apart from later buffers.
            parts.add(Arrays.copyOf(b.getSamples(), b.getLength()));
            total += b.getLength();
        }
        short[] all = new short[total];
        int at = 0;
        for (short[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    /** The frequency of a clean tone, by counting upward zero crossings. */
    private double frequency(short[] s) {
        // Counts only steps from negative to non-negative, one per cycle, so crossings times rate
        // over the sample count gives hertz: 44 crossings in 4410 samples at 44100 Hz is 440 Hz.
        int crossings = 0;
        for (int i = 1; i < s.length; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                crossings++;
            }
        }
        return crossings * (double) rate / s.length;
    }

    @Test
    public void sampleRateIsOneTheRecorderAccepts() {
        // The rate must be one of the three listed rates, and AudioSource's static rate must match
        // what AudioUtils reports.
        assertTrue(Arrays.asList(11025, 22050, 44100).contains(rate));
        assertEquals(rate, AudioSource.sampleRate);
        assertTrue(AudioUtils.getBufferSize() > 0);
    }

    @Test
    public void recordsMicrophoneToBigEndianPcm() throws Exception {
        // The microphone gives a running count, so a gap or a byte-order slip shows in the file.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter carries across reads, so each buffer continues where the last one
            // stopped; modulo 3000 keeps values from 0 to 2999, which the peak check below depends
            // on.
            int next = 0;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (next++ % 3000);
                }
                try {
                    // Paces the reads so samples reach the recorder gradually rather than in one
                    // tight loop.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        File file = tmp.newFile();
        PcmAudioRecorder recorder = new PcmAudioRecorder();
        recorder.prepare(file);
        recorder.start();
        int peak = 0;
        // Polls every 20 ms, 250 times or about five seconds at most, until a nonzero peak shows
        // that samples have flowed.
        for (int i = 0; i < 250 && peak == 0; i++) {
            Thread.sleep(20);
            peak = recorder.getPeakAmplitude();
        }
        Thread.sleep(100);
        recorder.stop();
        // Once stopped, the recorder reports a peak of zero.
        assertEquals(0, recorder.getPeakAmplitude());
        long length = -1;
        // Waits until the file length is unchanged across two reads 50 ms apart, for up to about
        // five seconds, so a write still in flight does not cut the check short.
        for (int i = 0; i < 100 && (length == -1 || length != file.length()); i++) {
            length = file.length();
            Thread.sleep(50);
        }

        // Values run from 0 to 2999, so any real peak is above 0 and below 3000.
        assertTrue(peak > 0 && peak < 3000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // An even byte count means the file holds only whole 16-bit samples.
        assertTrue(bytes.length > 100 && bytes.length % 2 == 0);
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        int previous = in.readShort();
        for (int i = 1; i < bytes.length / 2; i++) {
            int s = in.readShort();
            // Each sample must be the previous one plus one, wrapping at 3000, so a dropped buffer
            // or swapped bytes would break the sequence.
            assertEquals((previous + 1) % 3000, s);
            previous = s;
        }
        in.close();
    }

    /**
     * Lets a test wait on the start and stop callbacks through two latches.
     */
    private static PlaybackListener countingDown(final CountDownLatch started, final CountDownLatch stopped) {
        return new PlaybackListener() {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onStop() {
                stopped.countDown();
            }
        };
    }

    @Test
    public void playsSourceToItsEndWithStartAndStopCallbacks() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        // Half a second of 440 Hz tone, so playback ends by itself well within the ten-second
        // wait.
        AudioPlayer player = new AudioPlayer(new PcmAudioSource(sineFile(440, rate / 2, 8000)));
        player.setListener(countingDown(started, stopped));
        player.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        player.release();
    }

    @Test
    public void stopEndsALongPlayback() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        // The chain test below shows SilenceSource counts milliseconds, so this is ten minutes of
        // silence; a stop seen within five seconds must therefore come from player.stop.
        AudioPlayer player = new AudioPlayer(new SilenceSource(600_000));
        player.setListener(countingDown(started, stopped));
        player.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        player.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void chainsPcmFilesAndSilence() throws Exception {
        short[] a = {1, 2, 3, -4};
        short[] b = {5, -32768, 32767};
        AudioSource chain = new ChainedSource(Arrays.<AudioSource>asList(
                new PcmAudioSource(pcmFile(a)), new SilenceSource(100), new PcmAudioSource(pcmFile(b))));
        assertEquals(100, chain.getAvailable());
        short[] out = drain(chain);

        // SilenceSource(100) yields rate/10 zero samples, for example 4410 at 44100 Hz.
        int silence = rate / 10;
        assertEquals(a.length + silence + b.length, out.length);
        assertArrayEquals(a, Arrays.copyOfRange(out, 0, 4));
        // A new short array is all zeros, which is the expected silence.
        assertArrayEquals(new short[silence], Arrays.copyOfRange(out, 4, 4 + silence));
        assertArrayEquals(b, Arrays.copyOfRange(out, 4 + silence, out.length));
        assertTrue(chain.hasEnded());
    }

    @Test
    public void tempoChangeKeepsPitch() throws Exception {
        File tone = sineFile(440, rate * 2, 10000);
        AudioSource faster = new SpeedStretchSource(new PcmAudioSource(tone), 2f);
        assertEquals(1000, faster.getAvailable());
        short[] out = drain(faster);
        // Two seconds played at speed 2 last about one second, within 6%, while the pitch stays at
        // 440 Hz within 3%.
        assertEquals(rate, out.length, rate * 0.06);
        assertEquals(440, frequency(out), 440 * 0.03);

        out = drain(new SpeedStretchSource(new PcmAudioSource(tone), 0.6f));
        // At speed 0.6 two seconds stretch to 2/0.6, about 3.33 seconds, within a tenth of a
        // second.
        assertEquals(rate * 2 / 0.6, out.length, rate * 0.1);
        assertEquals(440, frequency(out), 440 * 0.03);
    }

    @Test
    public void pitchEffectsShiftPitch() throws Exception {
        File tone = sineFile(440, rate * 2, 10000);
        short[] out = drain(new TimeStretchSource(new PcmAudioSource(tone), 2f));
        // TimeStretchSource by 2 halves the length like SpeedStretchSource does, but it doubles
        // the pitch to 880 Hz.
        assertEquals(rate, out.length, rate * 0.06);
        assertEquals(880, frequency(out), 880 * 0.03);

        // Higher voice at the same length, as the chipmunk effect nests them.
        // The frames the stretchers hold when the source ends are not played.
        out = drain(new SpeedStretchSource(new TimeStretchSource(new PcmAudioSource(tone), 2f), 0.5f));
        // The time stretch gives one second at 880 Hz, then speed 0.5 brings it back to about two
        // seconds; the tolerance is wider, 15%, than in the single-stage checks.
        assertEquals(rate * 2, out.length, rate * 0.15);
        assertEquals(880, frequency(out), 880 * 0.03);

        // And lower, nested the other way round.
        out = drain(new TimeStretchSource(new SpeedStretchSource(new PcmAudioSource(tone), 0.6f), 1.5f));
        // Speed 0.6 lengthens two seconds to about 3.33 at 440 Hz, then time stretch 1.5 shortens
        // that to about 2.22 seconds and raises the pitch to 660 Hz.
        assertEquals(rate * 2 / 0.6 / 1.5, out.length, rate * 0.1);
        assertEquals(440 * 1.5, frequency(out), 440 * 1.5 * 0.03);
    }

    @Test
    public void chorusGainAndMute() throws Exception {
        File tone = sineFile(440, rate, 20000);
        short[] dry = drain(new PcmAudioSource(tone));

        short[] chorus = drain(new ChorusFilter(new PcmAudioSource(tone), 4, 8, 0.9f, 0.8f));
        // Chorus keeps the length but alters samples, and an average magnitude above 1000 per
        // sample shows the output is not near silence; the dry sine averages about 12700.
        assertEquals(dry.length, chorus.length);
        assertTrue(!Arrays.equals(dry, chorus));
        long energy = 0;
        for (short s : chorus) {
            energy += Math.abs(s);
        }
        assertTrue(energy > dry.length * 1000L);

        short[] loud = drain(new GainFilter(new PcmAudioSource(tone), 2f));
        for (int i = 0; i < dry.length; i++) {
            // Gain 2 must equal each dry sample doubled and clamped to the short range, so 20000
            // becomes 40000 and is clamped to 32767.
            assertEquals(Math.max(-32768, Math.min(32767, (int) (dry[i] * 2f))), loud[i]);
        }

        // Mute yields zeros of the same length as the dry signal.
        assertArrayEquals(new short[dry.length], drain(new MuteFilter(new PcmAudioSource(tone))));
    }

    @Test
    public void resampledWavHeaderMatchesItsData() throws Exception {
        // One second at the device rate, upsampled to 4 times the rate.
        String wav = new File(tmp.getRoot(), "a.wav").getPath();
        AudioUtils.writeWav(new ResamplingSource(new PcmAudioSource(sineFile(440, rate, 9000)), rate, rate * 4),
                rate * 4, wav);
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 44 header bytes plus two bytes a sample: at 44100 Hz, 176400 samples make 352844 bytes.
        assertEquals(rate * 4 * 2 + 44, b.capacity());
        assertEquals(0x46464952, b.getInt(0)); // RIFF
        // The RIFF size excludes its first 8 bytes; offset 22 holds the channel count, 24 the
        // sample rate and 40 the data size.
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals(1, b.getShort(22));
        assertEquals(rate * 4, b.getInt(24));
        assertEquals(0x61746164, b.getInt(36)); // data
        assertEquals(b.capacity() - 44, b.getInt(40));
    }

    @Test
    public void decimatesAnOddBlockAndWritesBigEndianPcm() throws Exception {
        // An odd count of 8193 samples, a ramp starting at -4000, so each value shows which input
        // index it came from.
        short[] in = new short[8193];
        for (int i = 0; i < in.length; i++) {
            in[i] = (short) (i - 4000);
        }
        final AudioBuffer block = new AudioBuffer(in, in.length);
        AudioSource oneBlock = new AudioSource() {
            boolean given;

            @Override
            public AudioBuffer nextBuffer() {
                // The first call returns the whole block and later calls return an empty buffer,
                // so the source ends after one block.
                AudioBuffer b = given ? new AudioBuffer(null, 0) : block;
                given = true;
                return b;
            }

            @Override
            public int getAvailable() {
                // A fixed figure, so the test can check that ResamplingSource passes availability
                // through unchanged.
                return 743;
            }

            @Override
            public boolean hasEnded() {
                return given;
            }

            @Override
            public void close() {
            }
        };
        String pcm = new File(tmp.getRoot(), "a.pcm").getPath();
        // Halving from twice the rate to the rate keeps every second sample.
        ResamplingSource half = new ResamplingSource(oneBlock, rate * 2, rate);
        assertEquals(743, half.getAvailable());
        AudioUtils.writePcm(half, pcm);

        short[] out = drain(new PcmAudioSource(new File(pcm)));
        // The 8193 samples halve to 4096, with out[i] equal to in[2i]; the last odd sample does
        // not appear.
        assertEquals(4096, out.length);
        for (int i = 0; i < out.length; i++) {
            assertEquals(in[2 * i], out[i]);
        }

        // With little-endian order, 0x1234 is stored as 0x34 then 0x12.
        AudioUtils.writePcmInOrder(new PcmAudioSource(pcmFile(new short[] {0x1234})), pcm, ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(new byte[] {0x34, 0x12}, Files.readAllBytes(new File(pcm).toPath()));
    }
}
