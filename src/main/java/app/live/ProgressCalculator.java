package app.live;

/** How far a programme or a video has come, as 0..100 for the progress bars. */
public class ProgressCalculator {

    public int calculate(long part, long total) {
        if (total <= 0)
            return 0;
        return (int) Math.max(0, Math.min(100, part * 100 / total));
    }
}
