package unnamed;

/** The player's settings; M writes and reads them in the settings record. */
public class Settings {
    /** Last chosen game mode: 0 none, 1 Easy-peasy, 2 Dynamic, 3 Neverending. */
    public byte level;
    /** Neverending unlock state: 9 or 52 unlocked, 69 unlocked once, anything else locked. */
    public byte stage;
    /**
     * Fields start as false or 0 until M reads the settings record.
     */
    public boolean soundOn, vibrate, fullScreen, showHints;
    /**
     * TitleScreen keeps showing its tutorial panel until tutorialDone is set.
     */
    public boolean tutorialDone, introDone, unlockedA, unlockedB;
    public boolean optionOne, optionTwo, optionThree;
    public boolean mapHintShown, levelsHintShown, powersHintShown, powerScreenHintShown, upgradeHintShown;
    /** Board tutorials shown: 10 Easy-peasy, 11 Dynamic, 9 Neverending, 7 first skull, 8 upgrade affordable. */
    public boolean boardHintShown, goalsHintShown, endlessHintShown, skullHintShown, affordHintShown;
}
