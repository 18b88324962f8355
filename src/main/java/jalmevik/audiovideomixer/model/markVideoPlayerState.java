package jalmevik.audiovideomixer.model;

/**
 * The video being edited and the slice of it to keep, start and stop in milliseconds.
 */
public class markVideoPlayerState {
    private String filename;
    private int start;
    private int stop;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public int getDuration() {
        return stop - start;
    }
}
