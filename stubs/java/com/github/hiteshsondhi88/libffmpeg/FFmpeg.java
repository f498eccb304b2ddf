/* Stand-in for FFmpegAndroid's FFmpeg (com.github.hiteshsondhi88.libffmpeg; its bundled Android
 * binaries can't run here): runs the machine's own ffmpeg binary with the app's arguments. */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One ffmpeg command at a time. Callbacks arrive on the main thread: onStart, then each line
 * ffmpeg writes (its progress lines end in '\r', the others in '\n') to onProgress, then
 * onSuccess (exit code 0) or onFailure with the whole output, then onFinish. A killed command
 * gets no further callbacks.
 */
public class FFmpeg {

    private static FFmpeg instance;

    /**
     * The command in progress, or null.
     */
    private Run current;

    private FFmpeg() {
    }

    /**
     * The context is unused here, whereas FFmpegAndroid keeps it to find the binary it copies into
     * the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Finds the ffmpeg binary: onSuccess when the device has one. Without one, the device is not
     * supported.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This looks for a binary on PATH or at /usr/bin/ffmpeg instead of copying a bundled
        // binary for the device's CPU, as FFmpegAndroid does, so this exception means no binary
        // was found, not an unsupported CPU.
        if (findBinary() == null) {
            throw new FFmpegNotSupportedException("No ffmpeg binary on this device");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                handler.onSuccess();
                handler.onFinish();
            }
        });
    }

    /**
     * Runs ffmpeg with the given arguments (without the binary's name).
     */
    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        // An empty cmd array is not rejected here, whereas FFmpegAndroid throws
        // IllegalArgumentException for one; here ffmpeg runs with no arguments beyond -nostdin and
        // reports failure.
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, only one command runs at a time");
        }
        String binary = findBinary();
        final List<String> command = new ArrayList<>();
        command.add(binary != null ? binary : "ffmpeg");
        // ffmpeg must not wait for keys on standard input.
        command.add("-nostdin");
        command.addAll(Arrays.asList(cmd));

        final Run run = new Run(new Handler(Looper.getMainLooper()), handler);
        current = run;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.onStart();
        } else {
            run.post(new Runnable() {
                @Override
                public void run() {
                    handler.onStart();
                }
            });
        }
        run.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                run.execute(command);
            }
        }, "ffmpeg");
        run.thread.start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return current != null && !current.done;
    }

    /**
     * Ends the running command, if any. Returns whether there was one.
     */
    public synchronized boolean killRunningProcesses() {
        if (!isFFmpegCommandRunning()) {
            return false;
        }
        current.kill();
        current = null;
        return true;
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File file = new File(dir, "ffmpeg");
                if (file.isFile() && file.canExecute()) {
                    return file.getAbsolutePath();
                }
            }
        }
        File usual = new File("/usr/bin/ffmpeg");
        return usual.isFile() && usual.canExecute() ? usual.getAbsolutePath() : null;
    }

    /**
     * One ffmpeg process and the handler that hears about it.
     */
    private static class Run {
        private final Handler mainHandler;
        private final ExecuteBinaryResponseHandler handler;
        private Thread thread;
        private Process process;
        private volatile boolean done;
        private volatile boolean killed;

        Run(Handler mainHandler, ExecuteBinaryResponseHandler handler) {
            this.mainHandler = mainHandler;
            this.handler = handler;
        }

        /**
         * Posts to the main thread; dropped once the command is killed.
         */
        void post(final Runnable runnable) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!killed) {
                        runnable.run();
                    }
                }
            });
        }

        void execute(List<String> command) {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
                synchronized (this) {
                    if (killed) {
                        return;
                    }
                    process = builder.start();
                }
                Reader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n' || c == '\r') {
                        if (line.length() > 0) {
                            final String message = line.toString();
                            output.append(message).append('\n');
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(message);
                                }
                            });
                            line.setLength(0);
                        }
                    } else {
                        line.append((char) c);
                    }
                }
                if (line.length() > 0) {
                    final String message = line.toString();
                    output.append(message).append('\n');
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(message);
                        }
                    });
                }
                exitCode = process.waitFor();
            } catch (IOException e) {
                output.append(e).append('\n');
                exitCode = -1;
            } catch (InterruptedException e) {
                exitCode = -1;
            }
            final boolean success = exitCode == 0;
            final String result = output.toString();
            done = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        handler.onSuccess(result);
                    } else {
                        handler.onFailure(result);
                    }
                    handler.onFinish();
                }
            });
        }

        synchronized void kill() {
            killed = true;
            done = true;
            if (process != null) {
                process.destroyForcibly();
            }
        }
    }
}
