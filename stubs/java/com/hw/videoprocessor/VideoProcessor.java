/* Stand-in for VideoProcessor (com.hw.videoprocessor, not served): reverses, speeds up/slows down
 * and trims videos by running the machine's ffmpeg, and reads the input with ffprobe. */
package com.hw.videoprocessor;

import android.content.Context;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every call is synchronous: it returns when the output is written, and throws when it could not
 * be made. Progress (0..1) goes to the listener on the calling thread.
 */
public class VideoProcessor {

    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * Writes dst with the video of src played backwards, and its audio reversed too, unless
     * removeAudio is set (then dst has no sound).
     */
    public static void reverseVideo(Context context, String src, String dst, boolean removeAudio,
                                    VideoProgressListener listener) throws Exception {
        // Length and sound are read from an ffprobe process, whereas the library reads the file
        // through Android's MediaExtractor and decodes and encodes with MediaCodec.
        Probe probe = Probe.of(src);
        List<String> cmd = new ArrayList<>();
        cmd.add("-i");
        cmd.add(src);
        cmd.add("-map");
        cmd.add("0:v:0");
        cmd.add("-vf");
        cmd.add("reverse");
        if (probe.hasAudio && !removeAudio) {
            cmd.add("-map");
            cmd.add("0:a:0");
            cmd.add("-af");
            cmd.add("areverse");
        }
        run(cmd, dst, probe.hasAudio && !removeAudio, probe.durationSec, listener);
    }

    /**
     * The context is unused here.
     */
    public static Processor processor(Context context) {
        return new Processor();
    }

    /**
     * Builds one speed change and/or trim of a video.
     */
    public static class Processor {
        private String input;
        private String output;
        private float speed = 1f;
        private boolean changeAudioSpeed;
        private Integer startTimeMs;
        private Integer endTimeMs;
        private VideoProgressListener listener;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        /**
         * 2 plays twice as fast, 0.5 half as fast.
         */
        public Processor speed(float speed) {
            this.speed = speed;
            return this;
        }

        /**
         * Whether the sound follows the speed change (its pitch kept); otherwise it plays at its
         * own speed.
         */
        public Processor changeAudioSpeed(boolean changeAudioSpeed) {
            this.changeAudioSpeed = changeAudioSpeed;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            this.endTimeMs = endTimeMs;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Trimming uses ffmpeg's -ss and -t placed before -i, with a full re-encode, whereas the
         * library cuts and re-encodes through MediaCodec.
         */
        public void process() throws Exception {
            Probe probe = Probe.of(input);
            double start = startTimeMs != null ? startTimeMs / 1000.0 : 0;
            double end = endTimeMs != null ? Math.min(endTimeMs / 1000.0, probe.durationSec) : probe.durationSec;
            List<String> cmd = new ArrayList<>();
            if (startTimeMs != null) {
                cmd.add("-ss");
                cmd.add(seconds(start));
            }
            if (endTimeMs != null) {
                cmd.add("-t");
                cmd.add(seconds(Math.max(end - start, 0)));
            }
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-map");
            cmd.add("0:v:0");
            if (speed != 1f) {
                cmd.add("-vf");
                cmd.add("setpts=PTS/" + seconds(speed));
            }
            if (probe.hasAudio) {
                cmd.add("-map");
                cmd.add("0:a:0");
                if (speed != 1f && changeAudioSpeed) {
                    cmd.add("-af");
                    cmd.add(atempo(speed));
                }
            }
            run(cmd, output, probe.hasAudio, Math.max(end - start, 0) / speed, listener);
        }
    }

    /**
     * atempo takes 0.5..2 in one step; other factors are a chain of steps.
     */
    private static String atempo(double factor) {
        StringBuilder chain = new StringBuilder();
        while (factor > 2.0) {
            chain.append("atempo=2.0,");
            factor /= 2.0;
        }
        while (factor < 0.5) {
            chain.append("atempo=0.5,");
            factor /= 0.5;
        }
        return chain.append("atempo=").append(seconds(factor)).toString();
    }

    private static String seconds(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Runs ffmpeg with the given input part and filters, encoding to dst (H.264, AAC when there is
     * sound). outputSec is the expected length of dst, the base of the progress.
     */
    private static void run(List<String> args, String dst, boolean audio, double outputSec,
                            VideoProgressListener listener) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(binary("ffmpeg"));
        cmd.add("-nostdin");
        cmd.add("-y");
        cmd.addAll(args);
        // Always encodes with libx264 and AAC instead of the device's MediaCodec encoders that the
        // library uses.
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        if (audio) {
            cmd.add("-c:a");
            cmd.add("aac");
        }
        cmd.add(dst);

        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        LinkedList<String> tail = new LinkedList<>();
        try {
            Reader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                tail.add(text);
                if (tail.size() > 20) {
                    tail.removeFirst();
                }
                // The caller's task was cancelled: stop ffmpeg.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("cancelled");
                }
                Matcher m = TIME.matcher(text);
                if (listener != null && m.find() && outputSec > 0) {
                    double t = m.group(1).isEmpty()
                            ? Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60 + Double.parseDouble(m.group(4))
                            : 0;
                    listener.onProgress((float) Math.min(1.0, t / outputSec));
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("ffmpeg exited with " + exit + ": " + String.join("\n", tail));
            }
        } finally {
            process.destroy();
        }
        if (listener != null) {
            listener.onProgress(1f);
        }
    }

    private static String binary(String name) {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File file = new File(dir, name);
                if (file.isFile() && file.canExecute()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "/usr/bin/" + name;
    }

    /**
     * What ffprobe says about a file: its length and whether it has sound.
     */
    private static class Probe {
        double durationSec;
        boolean hasAudio;

        static Probe of(String path) throws Exception {
            Process process = new ProcessBuilder(binary("ffprobe"), "-v", "error",
                    "-show_entries", "format=duration:stream=codec_type,duration",
                    "-of", "flat", path).redirectErrorStream(true).start();
            Probe probe = new Probe();
            double streamDuration = 0;
            StringBuilder all = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    all.append(line).append('\n');
                    // Lines look like streams.stream.1.codec_type="audio" and format.duration="3.0".
                    int eq = line.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String key = line.substring(0, eq);
                    String value = line.substring(eq + 1).replace("\"", "");
                    if (key.endsWith(".codec_type") && value.equals("audio")) {
                        probe.hasAudio = true;
                    } else if (key.endsWith(".duration") && !value.equals("N/A")) {
                        if (key.startsWith("format.")) {
                            probe.durationSec = Double.parseDouble(value);
                        } else {
                            streamDuration = Math.max(streamDuration, Double.parseDouble(value));
                        }
                    }
                }
            }
            if (process.waitFor() != 0) {
                throw new IOException("ffprobe could not read " + path + ": " + all);
            }
            if (probe.durationSec <= 0) {
                probe.durationSec = streamDuration;
            }
            return probe;
        }
    }
}
