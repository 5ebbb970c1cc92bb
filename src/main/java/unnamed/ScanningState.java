package unnamed;

/** The import is looking for the game's folder. */
public final class ScanningState {
    public static final ScanningState INSTANCE = new ScanningState();
}
