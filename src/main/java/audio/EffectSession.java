/*
 * Records audio from the microphone on its own thread and keeps overwriting a shared 1024-sample
 * block with the newest samples, scaled to -1..1. readSpectrum copies that block under the same
 * lock, runs an in-place radix-2 FFT on the copy and writes the normalised magnitudes.
 * setRunning(false) ends the capture loop, after which the recorder is stopped and released.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Records the microphone (44.1 kHz mono) while running; readSpectrum gives the 1024 bin magnitudes of the latest block. */
public class EffectSession implements Runnable {
    /**
     * volatile, so the capture thread sees a setRunning(false) made from another thread.
     */
    private volatile boolean running = true;
    private final double[] block = new double[1024];

    @Override
    public void run() {
        int min = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096));
        short[] buf = new short[1024];
        rec.startRecording();
        while (running) {
            int n = rec.read(buf, 0, buf.length);
            synchronized (block) {
                // Dividing by 32768 maps -32768 to -1.0 and 32767 to just below 1.0.
                for (int i = 0; i < n; i++) block[i] = buf[i] / 32768.0;
            }
        }
        rec.stop();
        rec.release();
    }

    public void setRunning(boolean running) { this.running = running; }

    public void readSpectrum(double[] out) {
        int n = block.length;
        double[] re = new double[n], im = new double[n];
        synchronized (block) { System.arraycopy(block, 0, re, 0, n); }
        // Bit-reversal permutation: j tracks the bit-reversed value of i over 10 bits, so for n =
        // 1024 index 1 swaps with 512. Only re is swapped, because im is still all zeros.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) { double t = re[i]; re[i] = re[j]; re[j] = t; }
        }
        // Butterfly stages for len = 2, 4, …, 1024. Each stage pairs p with q = p + len/2 and uses
        // the twiddle angle -2πk/len.
        for (int len = 2; len <= n; len <<= 1) {
            double a = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len)
                for (int k = 0; k < len / 2; k++) {
                    double c = Math.cos(a * k), s = Math.sin(a * k);
                    int p = i + k, q = p + len / 2;
                    double tr = re[q] * c - im[q] * s, ti = re[q] * s + im[q] * c;
                    re[q] = re[p] - tr; im[q] = im[p] - ti;
                    re[p] += tr; im[p] += ti;
                }
        }
        // Dividing by n makes a full-scale cosine at a bin frequency yield about 0.5 in that bin.
        // Only min(n, out.length) entries are written, and for real input the bins above n/2
        // mirror the lower ones.
        for (int k = 0; k < n && k < out.length; k++) out[k] = Math.hypot(re[k], im[k]) / n;
    }
}
