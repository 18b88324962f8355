/*
 * Stand-in for the app's bundled ffmpeg library: runs the ffmpeg program installed on this
 * machine with the given command line and waits until it ends.
 */
package markrobertson.videoapps.audiovideomixer;

import java.io.IOException;

public class FFmpegcmd {
    /** Runs cmd, whose first word is "ffmpeg", and returns its exit code, or -1 when it can't run. */
    public static int videoprocmarkrobaudiovideomixxer(String[] cmd) {
        try {
            Process process = new ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // ffmpeg reads no keys from an empty input.
            process.getOutputStream().close();
            return process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
