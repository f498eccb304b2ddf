/* The phone's part (Robolectric), not the app's: GL ES 2, permissions, media metadata from ffprobe, test media. */
package phone;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side under Robolectric: what a real phone would know or do by itself. Media files
 * are read with the machine's ffprobe and ffmpeg and their real metadata and frames handed to
 * Robolectric's media shadows.
 */
public class Phone {

    /**
     * How many frames, one per second from the start, registerMedia gives the retriever.
     */
    private static final int MAX_FRAMES = 30;

    /**
     * Probe results by file (path, size and time), so a file read twice is probed once.
     */
    private static final Map<String, Info> PROBED = new HashMap<>();

    private Phone() {
    }

    /**
     * Call before an activity is built, in every test: the phone has OpenGL ES 2 (so GPUImage
     * views inflate), storage permissions are granted, and MediaPlayer opens any existing file
     * (plain path or file:// URI) with its real length.
     */
    public static void setUp(Application app) {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        // The GL ES version is fixed at 2.0 whatever machine runs the test, where a real phone's
        // ActivityManager reports what its own GPU supports.
        configurationInfo.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(configurationInfo);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String path = fileOf(dataSource);
            if (path == null) {
                return null;
            }
            try {
                // The preparation delay is 0, so the shadow player prepares without the time a
                // real player spends reading the file.
                return new ShadowMediaPlayer.MediaInfo((int) probe(path).durationMs, 0);
            } catch (RuntimeException e) {
                // Not a media file ffprobe can read: the player can't open it either.
                return null;
            }
        });
    }

    /**
     * Registers the file's real metadata (duration, size, rotation, has audio/video, mime) and
     * frames (the first, then one per second, at their times in microseconds; the first also at
     * -1 and 1, which getFrameAtTime() asks for) with MediaMetadataRetriever, and its length with
     * MediaPlayer: under the plain path, under Uri.fromFile(path), and under each other Uri given
     * (e.g. a content:// Uri the test hands to the app).
     */
    public static void registerMedia(String path, Uri... alsoAs) {
        Info info = probe(path);
        List<DataSource> sources = new ArrayList<>();
        sources.add(DataSource.toDataSource(path));
        sources.add(DataSource.toDataSource(Uri.fromFile(new File(path)).toString()));
        for (Uri uri : alsoAs) {
            sources.add(DataSource.toDataSource(uri.toString()));
        }
        for (DataSource source : sources) {
            register(source, info);
        }
    }

    /**
     * Makes a short H.264 MP4 with ffmpeg: a moving test picture (so frames differ over time),
     * with a 440 Hz tone as AAC sound if audio is set. Returns out.
     */
    public static File makeVideo(File out, int w, int h, double seconds, boolean audio) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=25"));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100"));
        }
        cmd.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p"));
        if (audio) {
            cmd.addAll(Arrays.asList("-c:a", "aac"));
        }
        cmd.add(out.getAbsolutePath());
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        run(cmd);
        return out;
    }

    /**
     * Makes a picture of one colour (0xRRGGBB) with ffmpeg; PNG or JPEG by out's extension.
     */
    public static File makePicture(File out, int w, int h, int rgb) {
        out.getAbsoluteFile().getParentFile().mkdirs();
        run(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                "-i", String.format(Locale.US, "color=c=0x%06X:s=%dx%d", rgb & 0xFFFFFF, w, h),
                "-frames:v", "1", out.getAbsolutePath()));
        return out;
    }

    /**
     * Makes a short sound file (a 440 Hz tone) with ffmpeg; the codec follows out's extension
     * (.m4a AAC, .mp3 MP3 …).
     */
    public static File makeAudio(File out, double seconds) {
        out.getAbsoluteFile().getParentFile().mkdirs();
        run(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:sample_rate=44100",
                "-t", String.format(Locale.US, "%.3f", seconds), out.getAbsolutePath()));
        return out;
    }

    /**
     * What a document picker hands back for the chosen files: their file Uris as the data (the
     * first) and as the clip data (all), as with EXTRA_ALLOW_MULTIPLE.
     */
    public static android.content.Intent pickedFiles(File... files) {
        android.content.Intent data = new android.content.Intent();
        android.content.ClipData clip = null;
        for (File file : files) {
            Uri uri = Uri.fromFile(file);
            if (clip == null) {
                data.setData(uri);
                clip = android.content.ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new android.content.ClipData.Item(uri));
            }
        }
        data.setClipData(clip);
        return data;
    }

    /**
     * Starts the service the app asked for next (startService), as the phone does: lists it among
     * the running services (ActivityManager.getRunningServices), creates it and gives it its start
     * command. Throws if the app asked for no service of that class. It stays listed until the
     * test ends (Robolectric resets the list for each test).
     */
    public static <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> startService(
            Application app, Class<T> serviceClass) {
        android.content.Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null || !serviceClass.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException("No " + serviceClass.getName() + " was started: " + intent);
        }
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        info.started = true;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(activityManager.getRunningServices(Integer.MAX_VALUE));
        // The entry is never taken off the list, so stopSelf or stopService does not remove it,
        // unlike a phone, which drops a stopped service from getRunningServices.
        running.add(info);
        shadowOf(activityManager).setServices(running);
        // The start id is always 1 and the flags always 0, where a phone counts the start ids up
        // with each start of the service.
        return org.robolectric.Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
    }

    /**
     * The file a media data source names, if it is a plain path or a file:// URI of an existing
     * file; otherwise null.
     */
    static String fileOf(DataSource dataSource) {
        String value;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            value = (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (value == null) {
            return null;
        }
        String path = value;
        if (value.startsWith("file:")) {
            path = Uri.parse(value).getPath();
        } else if (value.contains("://")) {
            return null;
        }
        return path != null && new File(path).isFile() ? path : null;
    }

    static void register(DataSource source, Info info) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(info.durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, info.mime);
        if (info.hasAudio) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        if (info.hasVideo) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    String.valueOf(info.width));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    String.valueOf(info.height));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                    String.valueOf(info.rotation));
        }
        for (Map.Entry<Long, File> frame : info.frames.entrySet()) {
            Bitmap bitmap;
            try {
                // From bytes: decoding a file path wants reflective access to FileDescriptor.
                byte[] png = Files.readAllBytes(frame.getValue().toPath());
                bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (bitmap == null) {
                continue;
            }
            // Robolectric's retriever shadow returns frames only at the exact times registered
            // here, so a time between whole seconds gets no frame, unlike a phone, which decodes a
            // frame near any time asked for.
            ShadowMediaMetadataRetriever.addFrame(source, frame.getKey(), bitmap);
            if (frame.getKey() == 0) {
                ShadowMediaMetadataRetriever.addFrame(source, -1, bitmap);
                ShadowMediaMetadataRetriever.addFrame(source, 1, bitmap);
            }
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) info.durationMs, 0));
    }

    /**
     * What ffprobe and ffmpeg say about a file.
     */
    static final class Info {
        long durationMs;
        int width;
        int height;
        int rotation;
        boolean hasVideo;
        boolean hasAudio;
        String mime;
        /**
         * Frame PNGs by time in microseconds.
         */
        final TreeMap<Long, File> frames = new TreeMap<>();
    }

    static synchronized Info probe(String path) {
        File file = new File(path);
        String key = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified();
        Info cached = PROBED.get(key);
        if (cached != null) {
            return cached;
        }
        Info info = new Info();
        Map<String, String> values = new HashMap<>();
        for (String line : run(Arrays.asList("ffprobe", "-v", "error",
                "-show_entries", "format=duration,format_name:stream=codec_type,width,height,duration"
                        + ":stream_tags=rotate:stream_side_data=rotation",
                "-of", "flat", path))) {
            // e.g. streams.stream.0.width=320, format.duration="3.000000"
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
            }
        }
        double streamDuration = 0;
        for (int i = 0; values.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String prefix = "streams.stream." + i + ".";
            String type = values.get(prefix + "codec_type");
            String duration = values.get(prefix + "duration");
            if (duration != null && !duration.equals("N/A")) {
                streamDuration = Math.max(streamDuration, Double.parseDouble(duration));
            }
            if (type.equals("audio")) {
                info.hasAudio = true;
            } else if (type.equals("video") && !info.hasVideo) {
                info.hasVideo = true;
                info.width = Integer.parseInt(values.get(prefix + "width"));
                info.height = Integer.parseInt(values.get(prefix + "height"));
                String rotate = values.get(prefix + "tags.rotate");
                String sideRotation = values.get(prefix + "side_data_list.side_data.0.rotation");
                if (rotate != null) {
                    info.rotation = ((Integer.parseInt(rotate) % 360) + 360) % 360;
                } else if (sideRotation != null) {
                    // The display matrix turns the other way round from Android's rotation.
                    info.rotation = ((-(int) Math.round(Double.parseDouble(sideRotation)) % 360) + 360) % 360;
                }
            }
        }
        String duration = values.get("format.duration");
        double seconds = duration != null && !duration.equals("N/A") ? Double.parseDouble(duration) : streamDuration;
        info.durationMs = Math.round(seconds * 1000);
        info.mime = mimeOf(values.get("format.format_name"), path, info.hasVideo);

        if (info.hasVideo) {
            try {
                File dir = Files.createTempDirectory("phone-frames").toFile();
                dir.deleteOnExit();
                try {
                    run(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y", "-i", path,
                            "-vf", "fps=1", "-frames:v", String.valueOf(MAX_FRAMES),
                            new File(dir, "f%03d.png").getAbsolutePath()));
                } catch (UncheckedIOException e) {
                    // Pictures that can't be decoded (a damaged file): its header still gives
                    // the metadata, as on a phone, and the frames ffmpeg did write are kept.
                }
                for (int i = 1; i <= MAX_FRAMES; i++) {
                    File png = new File(dir, String.format(Locale.US, "f%03d.png", i));
                    if (!png.isFile()) {
                        break;
                    }
                    png.deleteOnExit();
                    // The fps filter's frame i shows second i - 1.
                    info.frames.put((i - 1) * 1_000_000L, png);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        PROBED.put(key, info);
        return info;
    }

    private static String mimeOf(String formatName, String path, boolean hasVideo) {
        String format = formatName == null ? "" : formatName;
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".3gp")) {
            return hasVideo ? "video/3gpp" : "audio/3gpp";
        }
        if (format.contains("mp4")) {
            return hasVideo ? "video/mp4" : "audio/mp4";
        }
        if (format.contains("webm") && lower.endsWith(".webm")) {
            return hasVideo ? "video/webm" : "audio/webm";
        }
        if (format.contains("matroska")) {
            return hasVideo ? "video/x-matroska" : "audio/x-matroska";
        }
        if (format.equals("mp3")) {
            return "audio/mpeg";
        }
        if (format.equals("wav")) {
            return "audio/x-wav";
        }
        if (format.equals("ogg")) {
            return "audio/ogg";
        }
        if (format.equals("avi")) {
            return "video/avi";
        }
        return (hasVideo ? "video/" : "audio/") + format.split(",")[0];
    }

    /**
     * Runs a command; returns its output lines, or throws with them when it fails.
     */
    private static List<String> run(List<String> cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException(cmd.get(0) + " exited with " + exit + ": " + String.join("\n", lines));
            }
            return lines;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
