package jalmevik.audiovideomixer.model;

/**
 * The audio chosen for the mix, shared between the picker and the mixer screen. status 1 means
 * audio_path holds the chosen audio file.
 */
public class markAddAudio {
    public static int status = 0;
    public static String audio_path = "";
}
